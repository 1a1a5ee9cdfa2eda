/*
 * Image message whose JSON body holds a url, an optional thumbnail url and a file size, mapped to
 * url, thUrl and fileSize.
 */
package com.melnetor.swm.model;

import java.net.URLDecoder;

import org.json.JSONObject;

public class MsgImage extends MsgBase {
	public String url = "";
	public String thUrl = "";
	public int fileSize = 0;
	/**
	 * Not part of the JSON body; only onClone carries it between copies.
	 */
	public String scaledFile = "";

	public MsgImage() {
		super(MsgBase.MT_IMAGE);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThUrl(String thUrl) {
		this.thUrl = thUrl;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getUrl() {
		return url;
	}

	public String getThUrl() {
		return thUrl;
	}

	public int getFileSize() {
		return fileSize;
	}

	@Override
	protected void onClone(MsgBase base) {
		MsgImage shadow = (MsgImage) base;
		url = shadow.url;
		thUrl = shadow.thUrl;
		fileSize = shadow.fileSize;
		scaledFile = shadow.scaledFile;
	}

	@Override
	public final boolean parseMsgBody() {
		try {
			JSONObject jo = new JSONObject(body);
			url = jo.getString("url");
			url = URLDecoder.decode(url, "UTF-8");
			// thumb is optional, and an absent one becomes an empty string before decoding; url
			// and sz are required.
			thUrl = jo.optString("thumb", "");
			thUrl = URLDecoder.decode(thUrl, "UTF-8");	
			fileSize = jo.getInt("sz");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final String genMsgBody() {
		String json = "";
		try {
			JSONObject jo = new JSONObject();
			// Urls are written as stored, without the encoding that parseMsgBody removed.
			jo.put("url", url);
			jo.put("sz", fileSize);
			jo.put("thumb", thUrl);
			json = jo.toString();
		} catch (Exception e) {
		}
		return json;
	}

}
