/*
 * Shows a QR code for one meeting room loaded from the local database and lets the user save the
 * whole card to the gallery. onCreate reads the group id from the "com.nu.extra.group" extra and
 * loads the MeetingRoom through DAOFactory. showInfo then fills in the name, avatar and code. The
 * QR content is the Base64 form of the room's JSON string. A long press on the card and the
 * header's right button both save the container view through GalleryHelper, each under a different
 * name.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.MeetingRoom;
import com.zxing.encoding.EncodingHandler;

public class HealthMeetingRoomTwoDimenActivity extends BaseActivity implements
		View.OnLongClickListener {
	private MeetingRoom room;
	private ImageView imageView;
	private ImageView groupAvatar;
	private TextView groupName;
	private String imgpath;
	private View container;
	private MediaScannerConnection mediaScannerConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id falls back to 0 when the extra is missing. getGroup may then give no room, which
		// showInfo handles by leaving the views empty.
		int groupId = getIntent().getIntExtra("com.nu.extra.group", 0);
		room = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(groupId);
		setContentView(R.layout.activity_group_two_dimen);
		groupName = (TextView) findViewById(R.id.name);
		groupAvatar = (ImageView) findViewById(R.id.avatar);
		imageView = (ImageView) findViewById(R.id.imageView);
		container = findViewById(R.id.container);
		setHeaderTitle("会议室二维码");
		showInfo();
		container.setOnLongClickListener(this);
		setRightBtnImg(R.drawable.ic_user_info_setting);
	}

	private void showInfo() {
		// Without a room, nothing is filled in and the QR image stays empty.
		if (room != null) {
			if (!TextUtils.isEmpty(room.groupAvatar)) {
				DisplayImage(groupAvatar, room.groupAvatar);
			}
			groupName.setText(room.groupName);
			try {
				// Base64.DEFAULT inserts line breaks into long output, so the QR text contains
				// them. The bytes use the platform default charset.
				byte[] result = Base64.encode(room.toJsonStr().getBytes(), Base64.DEFAULT);
				String str = new String(result, "utf-8");
				// The code side is two thirds of the width. For example, a width of 1080 gives
				// 720.
				Bitmap bmp = EncodingHandler.createQRCode(str,
						(CommonUtils.getWidth(this) * 2 / 3));
				imageView.setImageBitmap(bmp);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		String[] items = new String[] { "保存到相册" };
		new AlertDialog.Builder(this).setTitle("保存")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							GalleryHelper helper = new GalleryHelper();
							// Saves the whole container, with avatar, name and code together, not
							// just the QR bitmap.
							if (helper.saveBitmap2Gallery(container, "群二维码")) {
								toast("保存成功");
							} else {
								toast("保存失败");
							}
						}
					}
				}).show();
		// Returning true consumes the long press, so no other long-click handling follows.
		return true;
	}
	
	@Override
	public void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// The second item has no case below, so choosing it only closes the dialog.
		String[] items = new String[] { "保存到相册", "取消" };
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							GalleryHelper helper = new GalleryHelper();
							if (helper.saveBitmap2Gallery(container, "我的二维码")) {
								toast("保存成功");
							} else {
								toast("保存失败");
							}
						}
					}
				}).show(); 
	}

}
