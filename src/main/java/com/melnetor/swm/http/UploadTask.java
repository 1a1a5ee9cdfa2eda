/*
 * Holds image bytes and a MIME type for the upload path. UploadAvatarTask extends it and changes
 * only the path and the body fields.
 */
package com.melnetor.swm.http;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends PlatformTask {

	public byte[] data;
	public String mimeType = "image/jpeg";
	public String url;
	public int sz;
	public String thUrl;

	public UploadTask() {
	}

	public UploadTask(byte[] data) {
		this.data = data;
	}

	public void setMimeType(String fileExtension) {
		// An extension of "PNG" gives image/png, and the type stays image/jpeg until this is
		// called.
		mimeType = "image/" + fileExtension.toLowerCase();
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		url = obj.optString("url");
		sz = obj.optInt("filesize");
		thUrl = obj.optString("th_url");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/file/upload");
	}
}
