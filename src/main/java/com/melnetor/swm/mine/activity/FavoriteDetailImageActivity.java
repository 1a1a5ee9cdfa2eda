package com.melnetor.swm.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.melnetor.swm.model.Favorite;
import com.melnetor.swm.model.MsgImage;
import com.melnetor.swm.model.UserBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows an image favourite; tapping the picture opens it full screen.
 */
public class FavoriteDetailImageActivity extends BaseActivity {

	private MsgImage msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_detail_image);
		setHeaderTitle("详情");

		Favorite fa = (Favorite) getIntent().getSerializableExtra("com.nu.extra.favorite");
		showSource(this, fa);
		msg = (MsgImage) getIntent().getSerializableExtra("com.veltefen.extra.msg");
		ImageView image = (ImageView) findViewById(R.id.faDetailImage);
		if (msg != null && !TextUtils.isEmpty(msg.url)) {
			DisplayImage(image, msg.url);
		}
	}

	public void showBigImage(View v) {
		if (msg == null || TextUtils.isEmpty(msg.url)) {
			return;
		}
		Intent intent = new Intent(this, BigImageActivity.class);
		intent.putExtra("url", msg.url);
		intent.putExtra("thUrl", msg.thUrl);
		startActivity(intent);
	}

	/**
	 * Fills the author and date line the four detail layouts share.
	 */
	static void showSource(Activity activity, Favorite fa) {
		if (fa == null) {
			return;
		}
		UserBase user = fa.getUser();
		((TextView) activity.findViewById(R.id.faDetailUser)).setText(user.getDisplayName());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		((TextView) activity.findViewById(R.id.faDetailTime)).setText("收藏于 " + format.format(new Date(fa.updatetime)));
	}
}
