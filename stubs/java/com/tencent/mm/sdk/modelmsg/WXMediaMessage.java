// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served): WeChat is never installed here,
// so nothing is sent to it, sign-in never completes and pay is never made (only the members the app uses).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * A shared message: title, description, thumbnail and its content object.
 */
public class WXMediaMessage {

	/**
	 * The content of a message (a web page, a picture).
	 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Keeps the thumbnail as JPEG bytes, so the bitmap may be recycled afterwards.
	 */
	public void setThumbImage(Bitmap bitmap) {
		thumbData = jpeg(bitmap);
	}

	static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
