/*
 * Uploads image bytes with a MIME type to the uploadfile path, and on success reads url, filesize
 * and th_url from the reply's obj object.
 */
package com.melnetor.swm.http;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileTask extends PlatformTask {

	public byte[] data;
	public String mimeType = "image/jpeg";
	public String url;
	public int sz;
	public String thUrl;

	public UploadFileTask() {
	}

	public UploadFileTask(byte[] data) {
		this.data = data;
	}

	public void setMimeType(String fileExtension) {
		mimeType = "image/" + fileExtension.toLowerCase();
	}

	@Override
	protected void parseOk() throws JSONException {
		// A missing obj throws JSONException, while missing fields inside it leave url and thUrl
		// empty and sz at zero.
		JSONObject obj = rspJo.getJSONObject("obj");
		url = obj.optString("url");
		sz = obj.optInt("filesize");
		thUrl = obj.optString("th_url");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/file/uploadfile");
	}
}
