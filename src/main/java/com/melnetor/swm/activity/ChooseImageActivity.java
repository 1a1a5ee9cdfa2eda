package com.melnetor.swm.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melnetor.swm.activity.pickImages.PickImageMainAcitivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.model.RequestId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the screens that take a picture from the camera or the gallery. The camera writes into
 * mCurrentPhotoPath (request REQUEST_IMAGE_CAPTURE) and handleCaptureResult also leaves a scaled
 * copy in mCurrScaledPhotoPath. A single gallery pick and the multi picker (PickImageMainAcitivity,
 * result "ImgList") both come back under REQUEST_IMAGE_GALLERY to handleGalleryResult; for a single
 * pick the base sets mCurrentPhotoPath from the returned Uri.
 */
public class ChooseImageActivity extends BaseActivity {

	private static final int CAMERA_REQ_CODE = 6;

	protected String mCurrentPhotoPath;
	protected String mCurrScaledPhotoPath;
	protected int screenW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenW = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * One picture (avatar, cover): camera or system gallery.
	 */
	public void getImage(View v) {
		getImageWithTitle(v, null);
	}

	public void getImageWithTitle(View v, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					openCamera();
				} else {
					openGallery();
				}
			}
		}).create().show();
	}

	/**
	 * Several pictures: camera or the multi picker of openGalleryMore.
	 */
	public void getImageMore(View v) {
		new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					openCamera();
				} else {
					openGalleryMore();
				}
			}
		}).create().show();
	}

	public void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, RequestId.REQUEST_IMAGE_GALLERY);
	}

	public void openGalleryMore() {
		Intent intent = new Intent(getBaseContext(), PickImageMainAcitivity.class);
		intent.putExtra("CurrentNum", 0);
		intent.putExtra("MaxImages", 9);
		startActivityForResult(intent, RequestId.REQUEST_IMAGE_GALLERY);
	}

	/**
	 * Starts the camera straight into a new file, whose path is kept in mCurrentPhotoPath.
	 */
	public void openCamera() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, CAMERA_REQ_CODE);
			return;
		}
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		mCurrentPhotoPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = FileProvider.getUriForFile(this, "com.melnetor.swm.fileprovider", file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivityForResult(intent, RequestId.REQUEST_IMAGE_CAPTURE);
		} catch (Exception e) {
			toast("无法打开相机");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == CAMERA_REQ_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				toast("请打开相机权限");
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestId.REQUEST_IMAGE_CAPTURE) {
			handleCaptureResult(resultCode, data);
		} else if (requestCode == RequestId.REQUEST_IMAGE_GALLERY) {
			handleGalleryResult(resultCode, data);
		}
	}

	/**
	 * The photo is in mCurrentPhotoPath; a copy scaled to 720x1280 goes to mCurrScaledPhotoPath.
	 */
	protected void handleCaptureResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && mCurrentPhotoPath != null) {
			mCurrScaledPhotoPath = CommonUtils.ShrinkJpg(mCurrentPhotoPath, 720, 1280);
		}
	}

	/**
	 * A single pick carries the picture's Uri; its file path goes to mCurrentPhotoPath. The multi
	 * picker's "ImgList" is left to the subclass.
	 */
	protected void handleGalleryResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			mCurrentPhotoPath = getPath(this, data.getData());
		}
	}

	/**
	 * File path of a gallery Uri. When the provider gives no file path, the content is copied
	 * into the cache folder and that copy's path is returned.
	 */
	public String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (idx >= 0) {
					String path = cursor.getString(idx);
					if (path != null && new File(path).canRead()) {
						return path;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		File out = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = resolver.openInputStream(uri);
			if (in == null) {
				return null;
			}
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
