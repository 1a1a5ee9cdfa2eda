/*
 * Adds a long-press menu to a message view and carries out the option the user picks. A public
 * constructor binds the listener to a TextView or an ImageView. onLongClick reads the message id
 * and author id from the view's tags and opens a dialog: copy, favorite or complaint for text, and
 * save to gallery, favorite or complaint for images. Favorites become MsgText or MsgImage objects
 * queued as AddFavoriteTask on the shared HttpTaskQueue. Complaints start ComplaintActivity, and
 * results show as toasts through the stored BaseActivity.
 */
package com.melnetor.swm.discovery.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.ComplaintActivity;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.common.GalleryHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.AddFavoriteTask;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.model.MsgImage;
import com.melnetor.swm.model.MsgText;
import com.melnetor.swm.model.User;

import java.io.File;

/**
 * 消息上下文菜单
 * 
 */
public class CircleObjectMenu implements View.OnLongClickListener {

	/**
	 * Activity used for dialogs, toasts, the clipboard service and starting the complaint screen;
	 * it is set only in init.
	 */
	private BaseActivity baseActivity;
	/**
	 * This is the android.text clipboard; the copy option checks it for null before use.
	 */
	ClipboardManager clipboardManager;

	/**
	 * Keeps creation to the public constructors, each of which runs init.
	 */
	private CircleObjectMenu() {

	}

	private void init(BaseActivity baseActivity, View view) {
		this.baseActivity = baseActivity;
		clipboardManager = (ClipboardManager) baseActivity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The instance does nothing until this registration; every later call comes from this
		// listener.
		view.setOnLongClickListener(this);
	}

	public CircleObjectMenu(BaseActivity baseActivtiy, ImageView view) {
		init(baseActivtiy, view);
	}

	public CircleObjectMenu(BaseActivity baseActivity, TextView view) {
		init(baseActivity, view);
	}

	private void onTextContextMenu(final int userid, final long msgid1,
			final String text) {
		String[] itemStr = { "复制", "收藏", "投诉" };
		AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
		// The index in which follows the array order: 0 copies the text, 1 adds a favorite, 2
		// opens a complaint.
		builder.setTitle("操作").setItems(itemStr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: {
							if (clipboardManager != null) {
								clipboardManager.setText(text);
							}
							break;
						}
						case 1: {
							favoriteTxt(userid, msgid1, text);
							break;
						}
						case 2: {
							charge(userid,msgid1,text);
							break;
						}
						default:
							break;
						}
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Unlike the text menu, this one reads all message data from the image view's tags when an
	 * option is chosen.
	 */
	private void onImageContextMenu(final ImageView imageView) {
		String[] itemStr = { "保存到相册", "收藏", "投诉" };
		AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
		builder.setTitle("操作").setItems(itemStr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: {
							saveToGallery(imageView);
							break;
						}
						case 1: {
							favoriteImg(imageView);
							break;
						}
						case 2: {
							// The view needs Integer userid and Long msgid tags, because a missing
							// tag unboxes null and throws; the content sent is the fixed image
							// label.
							int userid = (Integer) imageView
									.getTag(R.id.view_tag_userid);
							long msgid = (Long) imageView
									.getTag(R.id.view_tag_msgid);
							charge(userid, msgid, "图片");
							break;
						}
						default:
							break;
						}
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 收藏文本消息
	 * 
	 * @param msgid
	 * @param text
	 */
	private void favoriteTxt(int userid, long msgid, String text) {
		// The author must exist in the local user DAO; otherwise a failure toast is shown and no
		// task is queued.
		User user = DAOFactory.getInstance().getUserDAO().getUser(userid);
		if (user == null) {
			baseActivity.toastL("收藏失败");
			return;
		}
		MsgText msgText = new MsgText();
		msgText.setText(text);
		msgText.createId = userid;
		HttpTaskQueue.getInstance().addTask(new AddFavoriteTask(msgText, user));
	}

	/**
	 * 保存图片
	 * 
	 * @param imageView
	 */
	private void saveToGallery(ImageView imageView) {
		// The cached file for the full image is tried first, then the thumbnail's; for example, if
		// only the thumbnail was downloaded, that file is saved.
		String fullImageUrl = (String) imageView.getTag(R.id.view_tag_image);
		String largeThImageUrl = (String) imageView.getTag(R.id.view_tag_thumb);
		File uploadFile = FileResManager.getLocalImagePath(baseActivity,
				fullImageUrl);
		if (uploadFile == null || !uploadFile.exists()) {
			uploadFile = FileResManager.getLocalImagePath(baseActivity,
					largeThImageUrl);
			if (uploadFile == null || !uploadFile.exists()) {
				baseActivity.toastL("保存失败");
				return;
			}
		}
		GalleryHelper galleryHelper = new GalleryHelper();
		// The cached file's name is reused, and the last argument names the target album.
		if (galleryHelper.saveImage2Gallery(uploadFile.getAbsolutePath(),
				uploadFile.getName(), "健康圈")) {
			baseActivity.toastL("保存成功");
		} else {
			baseActivity.toastL("保存失败");
		}
	}

	/**
	 * 收藏图片
	 * 
	 * @param imageView
	 */
	private void favoriteImg(ImageView imageView) {
		int userid = (Integer) imageView.getTag(R.id.view_tag_userid);
		String fullImageUrl = (String) imageView.getTag(R.id.view_tag_image);
		String largeThImageUrl = (String) imageView.getTag(R.id.view_tag_thumb);
		// Same rule as favoriteTxt: an author missing from the local DAO ends the action with a
		// toast.
		User user = DAOFactory.getInstance().getUserDAO().getUser(userid);
		if (user == null) {
			baseActivity.toastL("收藏失败");
			return;
		}
		MsgImage msgImage = new MsgImage();
		// Both URLs are stored so the favorite keeps the thumbnail and the full image.
		msgImage.setThUrl(largeThImageUrl);
		msgImage.setUrl(fullImageUrl);
		msgImage.createId = userid;
		HttpTaskQueue.getInstance().addTask(
				new AddFavoriteTask(msgImage, user));
	}
	
	
	private void charge(int userid,long msgid1,String content){
		Intent toIntent = new Intent(baseActivity, ComplaintActivity.class);
		// The message id, a fixed type of 2 and the content are passed under these extra keys.
		toIntent.putExtra("com.nu.extra.id", msgid1);
		toIntent.putExtra("com.nu.extra.type", 2);
		toIntent.putExtra("com.nu.extra.content", content);
		baseActivity.startActivity(toIntent);
	}

	@Override
	public boolean onLongClick(View v) {
		// The first branch handles text messages and the second handles images; any other view
		// type shows no menu.
		if (v instanceof TextView) {
			String contentText = ((TextView) v).getText().toString();
			// Blank text skips the menu but still consumes the press.
			if (TextUtils.isEmpty(contentText)) {
				return true;
			}
			// The same tag rule applies here: a Long msgid tag and an Integer userid tag must be
			// set.
			long msgid = (Long) v.getTag(R.id.view_tag_msgid);
			int createId = (Integer) v.getTag(R.id.view_tag_userid);
			onTextContextMenu(createId,msgid, contentText);
		} else if (v instanceof ImageView) {
			onImageContextMenu((ImageView) v);
		}
		// Returning true marks the long press as handled, so no further long-click handling runs
		// for it.
		return true;
	}

}
