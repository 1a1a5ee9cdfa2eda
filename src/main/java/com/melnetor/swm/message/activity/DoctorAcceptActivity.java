package com.melnetor.swm.message.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.UriService;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.discovery.activity.Base64;
import com.melnetor.swm.model.MsgDoctorAccept;

/**
 * Shows a doctor-acceptance card (the body of a type-11 message, "com.veltefen.extra.msg") with
 * one button per action. An ntwm:// action goes to UriService with its Base64 "jparams"; any
 * other link opens in WebViewActivity.
 */
public class DoctorAcceptActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_accept);
		setHeaderTitle("接诊通知");

		final MsgDoctorAccept msg = new MsgDoctorAccept();
		msg.setBody(getIntent().getStringExtra("com.veltefen.extra.msg"));
		msg.parseMsgBody();

		ImageView icon = (ImageView) findViewById(R.id.accept_icon);
		if (!TextUtils.isEmpty(msg.icon)) {
			DisplayImage(icon, msg.icon);
		} else {
			icon.setImageResource(R.drawable.logo64);
		}
		((TextView) findViewById(R.id.accept_title)).setText(msg.title);
		((TextView) findViewById(R.id.accept_content)).setText(msg.content);

		LinearLayout buttons = (LinearLayout) findViewById(R.id.accept_buttons);
		for (final MsgDoctorAccept.OpButton op : msg.buttons) {
			Button btn = new Button(this);
			btn.setText(op.label);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doAction(op);
				}
			});
			buttons.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	private void doAction(MsgDoctorAccept.OpButton op) {
		if (op.href.startsWith("ntwm://")) {
			Uri uri = Uri.parse(op.href);
			String jparams = uri.getQueryParameter("jparams");
			String params = "{}";
			if (!TextUtils.isEmpty(jparams)) {
				params = new String(Base64.decode(jparams));
			}
			UriService.post(uri, params);
		} else {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("com.nu.extra.title", op.label);
			intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl(op.href));
			startActivity(intent);
		}
	}
}
