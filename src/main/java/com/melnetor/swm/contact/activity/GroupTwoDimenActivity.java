/*
 * Shows a group's name, avatar and a QR code built from the group's data. The user can save the
 * displayed container view into the gallery, either by long-pressing it or through the header
 * image button's menu. The group comes from the intent; with no group, nothing is drawn. Both save
 * paths build a GalleryHelper and toast its boolean result.
 */
package com.melnetor.swm.contact.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.GalleryHelper;
import com.melnetor.swm.model.Group;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zxing.encoding.EncodingHandler;

public class GroupTwoDimenActivity extends BaseActivity implements
		View.OnLongClickListener {
	private Group group;
	private TextView groupName;
	private ImageView groupAvatar;
	private ImageView imageView;
	private MediaScannerConnection msc;
	private String imgpath;
	private View container;
	protected static DisplayImageOptions avatarImgOptions = new DisplayImageOptions.Builder()
			.cacheOnDisc(true).cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(10)).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = (Group) getIntent().getSerializableExtra(
				"com.nu.extra.group");
		setContentView(R.layout.activity_group_two_dimen);
		groupName = (TextView) findViewById(R.id.name);
		groupAvatar = (ImageView) findViewById(R.id.avatar);
		imageView = (ImageView) findViewById(R.id.imageView);
		container = findViewById(R.id.container);
		setHeaderTitle("群二维码");
		showInfo();
		// The long-press target is the same container that gets saved, so the saved picture holds
		// the name, avatar and code as laid out.
		container.setOnLongClickListener(this);
		setRightBtnImg(R.drawable.ic_user_info_setting);
	}

	private void showInfo() {
		if (group != null) {
			if (!TextUtils.isEmpty(group.groupAvatar)) {
				DisplayImage(groupAvatar, group.groupAvatar);
			}
			groupName.setText(group.groupName);
			// QR code holds the group's JSON, Base64-encoded
			try {
				String content = group.toJsonStr();
				// Base64 output is ASCII, so reading it back as UTF-8 is lossless; DEFAULT inserts
				// line breaks into the encoded text.
				content = new String(Base64.encode(content.getBytes(),
						Base64.DEFAULT), "utf-8");
				// The QR side is two thirds of CommonUtils.getWidth with integer division, for
				// example 1080 gives 720.
				imageView.setImageBitmap(EncodingHandler.createQRCode(content,
						CommonUtils.getWidth(this) * 2 / 3));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		String[] items = new String[] { "保存到相册" };
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("保存")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							GalleryHelper helper = new GalleryHelper();
							// The long-press path and the header path pass different titles to
							// saveBitmap2Gallery.
							boolean result = helper.saveBitmap2Gallery(
									container, "群二维码");
							if (result) {
								toast("保存成功");
							} else {
								toast("保存失败");
							}
						}
					}
				}).create();
		dialog.show();
		return true;
	}

	@Override
	public void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// Only index 0 saves; picking the second item just closes the dialog, since an item list
		// dismisses it on any click.
		String[] items = new String[] { "保存到相册", "取消" };
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							GalleryHelper helper = new GalleryHelper();
							boolean result = helper.saveBitmap2Gallery(
									container, "我的二维码");
							if (result) {
								toast("保存成功");
							} else {
								toast("保存失败");
							}
						}

					}
				}).create();
		dialog.show();
	}
}
