/*
 * Unbinds the phone number passed in as the "PhoneNum" extra. It requests a verification code as
 * soon as the screen opens and runs a one-second countdown on the resend button after each code
 * request returns. It then submits the number together with the typed code. Both network calls go
 * through sendHttpTask and come back in update(), which tells them apart by task class. On a
 * successful unbind it rewrites the stored mobile and bind flag, then switches to MyInfoActivity.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.GetVcodeTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UnBindPhoneTask;
import com.melnetor.swm.model.User;
import com.daltenex.utils.StringUtils;

public class RemovePhoneActivity extends BaseActivity {
	private Button addPhoneBtn;
	private TextView showPhoneNum;
	private Button moreVCode;
	private EditText vCodeEditText;
	private String acc;
	private Handler timeHandler = new Handler();
	/**
	 * Seconds left on the resend countdown; reset to 60 before each countdown starts and
	 * decremented by TimeRunnable.
	 */
	private int sec = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remove_phone);
		setHeaderTitle("解绑手机号");
		showPhoneNum = (TextView) findViewById(R.id.account);
		acc = getIntent().getStringExtra("PhoneNum");
		showPhoneNum.setText(acc);
		addPhoneBtn = (Button) findViewById(R.id.addPhone);
		// Stays disabled until the code field first gets text (see afterTextChanged below).
		addPhoneBtn.setEnabled(false);
		addPhoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// acc comes straight from the intent, not from user input, so it is checked here
				// before it is sent.
				if (!StringUtils.isMobileNo(acc)) {
					toastL("必须填写手机号");
					return;
				}
				sendHttpTask(new UnBindPhoneTask(acc, vCodeEditText.getText().toString()));
			}
		});
		moreVCode = (Button) findViewById(R.id.getVcodeBtn);
		// Starts disabled so a code cannot be re-requested while the automatic request made on
		// open is still pending.
		moreVCode.setEnabled(false);
		vCodeEditText = (EditText) findViewById(R.id.vCode);
		vCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length()>0) {
					addPhoneBtn.setEnabled(true);
				}
			}
		});
		
		showPd("正在获取验证码");
		sendHttpTask(new GetVcodeTask(acc));
	}

	public void getVcode(View v) {
		showPd("正在获取验证码");
		// Disabled again here; only TimeRunnable reaching zero re-enables it.
		moreVCode.setEnabled(false);
		sendHttpTask(new GetVcodeTask(acc));
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetVcodeTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				sec=60;
				timeHandler.post(new TimeRunnable());
			} else {
				sec=60;
				timeHandler.post(new TimeRunnable());
			}
		} else if (task instanceof UnBindPhoneTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				toast("解绑成功");
				Intent it = new Intent();
				it.setClass(getBaseContext(), MyInfoActivity.class);
				User mUser = CommonUtils.getSelfInfo();
				// The stored mobile becomes "@" followed by the user id, e.g. user id 42 gives
				// "@42", and the bind flag is set to "0" before leaving.
				CommonUtils.setUserMobile("@"+mUser.userId);
				PreferenceHelper.putString("bind.phone", "0");
				startActivity(it);
				finish();
			}
			else {
				toast("解绑失败");
			}
		}
	}

	/**
	 * Decrements before drawing, so the first tick after sec=60 shows 59. It re-posts itself on
	 * the button's queue every second until sec hits 0, then shows the resend text and enables the
	 * button.
	 */
	private class TimeRunnable implements Runnable {
		@Override
		public void run() {
			sec--;
			if (sec > 0) {
				moreVCode.setText("" + sec);
				moreVCode.postDelayed(this, 1000);
			} else {
				moreVCode.setText("重发验证码");
				moreVCode.setEnabled(true);
			}
		}
	}

}
