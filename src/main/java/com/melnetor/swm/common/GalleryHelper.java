package com.melnetor.swm.common;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melnetor.swm.XApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * Saves pictures into the system gallery (MediaStore images).
 */
public class GalleryHelper {

	private ContentResolver resolver() {
		return XApp.getInstance().getContentResolver();
	}

	/**
	 * Draws the view as it is shown and saves the picture under the given title.
	 */
	public boolean saveBitmap2Gallery(View view, String title) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		try {
			Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.WHITE);
			view.draw(canvas);
			String uri = MediaStore.Images.Media.insertImage(resolver(), bmp, title, title);
			bmp.recycle();
			return uri != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Copies a local picture into the gallery; a null title takes the file name.
	 */
	public boolean saveImage2Gallery(String filePath, String title, String description) {
		try {
			if (TextUtils.isEmpty(title)) {
				title = new File(filePath).getName();
			}
			String uri = MediaStore.Images.Media.insertImage(resolver(), filePath, title, description);
			return uri != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Loads the picture through the image loader (its caches first) and saves it; the outcome
	 * is shown as a toast.
	 */
	public void saveNetImage2Gallery(final String url) {
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				boolean ok = false;
				try {
					String title = Uri2Name(url);
					ok = MediaStore.Images.Media.insertImage(resolver(), loadedImage, title, title) != null;
				} catch (Exception e) {
				}
				Toast.makeText(XApp.getInstance(), ok ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Toast.makeText(XApp.getInstance(), "保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static String Uri2Name(String url) {
		int q = url.indexOf('?');
		String path = q >= 0 ? url.substring(0, q) : url;
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
