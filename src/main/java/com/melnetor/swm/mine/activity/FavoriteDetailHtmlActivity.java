package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.model.Favorite;
import com.melnetor.swm.model.MsgHtml;

/**
 * Shows a link favourite (title, intro, icon); tapping it opens the page in WebViewActivity.
 */
public class FavoriteDetailHtmlActivity extends BaseActivity {

	private MsgHtml msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_detail_html);
		setHeaderTitle("详情");

		Favorite fa = (Favorite) getIntent().getSerializableExtra("com.nu.extra.favorite");
		FavoriteDetailImageActivity.showSource(this, fa);
		msg = (MsgHtml) getIntent().getSerializableExtra("com.veltefen.extra.msg");
		if (msg != null) {
			((TextView) findViewById(R.id.faDetailHtmlTitle)).setText(msg.title.length() > 0 ? msg.title : "网页");
			((TextView) findViewById(R.id.faDetailHtmlIntro)).setText(msg.intro);
			if (!TextUtils.isEmpty(msg.icon)) {
				DisplayImage((ImageView) findViewById(R.id.faDetailHtmlIcon), msg.icon);
			}
		}
	}

	public void openLink(View v) {
		if (msg == null || TextUtils.isEmpty(msg.url)) {
			return;
		}
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("com.nu.extra.url", msg.url);
		intent.putExtra("TITLE", msg.title);
		startActivity(intent);
	}
}
