package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.model.Favorite;
import com.melnetor.swm.model.MsgText;

/**
 * Shows a text favourite ("com.nu.extra.favorite" and its message "com.veltefen.extra.msg").
 */
public class FavoriteDetailTextActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_detail_text);
		setHeaderTitle("详情");

		Favorite fa = (Favorite) getIntent().getSerializableExtra("com.nu.extra.favorite");
		FavoriteDetailImageActivity.showSource(this, fa);
		MsgText msg = (MsgText) getIntent().getSerializableExtra("com.veltefen.extra.msg");
		if (msg != null) {
			((TextView) findViewById(R.id.faDetailText)).setText(msg.getText());
		}
	}
}
