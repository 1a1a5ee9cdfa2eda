package com.daltenex.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Decodes picture files at a reduced size and encodes bitmaps for upload.
 */
public class BitmapUtil {

	/**
	 * Decodes the file, sub-sampled by a power of two so that it is not much larger than
	 * reqWidth x reqHeight. Returns null when the file cannot be decoded.
	 */
	public static Bitmap getBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Decodes the file so that its longer side is at most maxSide pixels (scaled exactly after
	 * sub-sampling). Returns null when the file cannot be decoded.
	 */
	public static Bitmap getBitmap(String path, int maxSide) {
		Bitmap bmp = getBitmap(path, maxSide, maxSide);
		if (bmp == null || maxSide <= 0) {
			return bmp;
		}
		int longer = Math.max(bmp.getWidth(), bmp.getHeight());
		if (longer <= maxSide) {
			return bmp;
		}
		float scale = (float) maxSide / longer;
		int w = Math.max(1, Math.round(bmp.getWidth() * scale));
		int h = Math.max(1, Math.round(bmp.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
		if (scaled != bmp) {
			bmp.recycle();
		}
		return scaled;
	}

	/**
	 * Same as getBitmap(path, width, height).
	 */
	public static Bitmap getBitmapByPath(String path, int width, int height) {
		return getBitmap(path, width, height);
	}

	/**
	 * JPEG bytes (quality 90), as the upload tasks send "image/jpeg".
	 */
	public static byte[] bitmap2Bytes(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
