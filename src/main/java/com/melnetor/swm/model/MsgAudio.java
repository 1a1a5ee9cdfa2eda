/*
 * Audio message whose JSON body has the keys url, sz and du, read into url, filesize and duration.
 */
package com.melnetor.swm.model;

import java.net.URLDecoder;

import org.json.JSONObject;

public class MsgAudio extends MsgBase {
	public String url;
	public int filesize;
	public int duration;

	public MsgAudio() {
		super(MsgBase.MT_AUDIO);
	}

	@Override
	protected void onClone(MsgBase base) {
		MsgAudio shadow = (MsgAudio) base;
		url = shadow.url;
		filesize = shadow.filesize;
		duration = shadow.duration;
	}

	@Override
	public final boolean parseMsgBody() {
		try {
			JSONObject jo = new JSONObject(body);
			url = jo.getString("url");
			// The url is URL-decoded on parse, but genMsgBody writes it back as stored, so a round
			// trip does not re-encode it.
			url = URLDecoder.decode(url, "UTF-8");	
			filesize = jo.getInt("sz");
			duration = jo.getInt("du");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public final String genMsgBody() {
		String json = "";
		try {
			JSONObject jo = new JSONObject();
			jo.put("url", url);
			jo.put("sz", filesize);
			jo.put("du", duration);
			json = jo.toString();
		} catch (Exception e) {

		}
		return json;
	}
}
