// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served): WeChat is never installed here,
// so nothing is sent to it, sign-in never completes and pay is never made (only the members the app uses).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * A picture as message content, kept as JPEG bytes so the bitmap may be recycled afterwards.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		imageData = WXMediaMessage.jpeg(bitmap);
	}
}
