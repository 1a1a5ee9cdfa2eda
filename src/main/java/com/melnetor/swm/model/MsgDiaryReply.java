/*
 * Diary reply message whose JSON body holds href, title, content and an optional diary_day string.
 */
package com.melnetor.swm.model;

import java.net.URLDecoder;

import org.json.JSONObject;

public class MsgDiaryReply extends MsgBase {
	public String title = "";
	public String content = "";
	public String date = "";
	public String href = "";
	
	public MsgDiaryReply() {
		super(MsgBase.MT_DIARY_REPLY);
	}

	@Override
	protected void onClone(MsgBase base) {
		MsgDiaryReply shadow = (MsgDiaryReply) base;
		title = shadow.title;
		content = shadow.content;
		date = shadow.date;
		href = shadow.href;
		
	}
	@Override
	public final boolean parseMsgBody() {
		try {
			JSONObject jo = new JSONObject(body);
			href = jo.getString("href");
			// href is stored decoded, and genMsgBody writes it back without re-encoding.
			href = URLDecoder.decode(href, "UTF-8");
			title = jo.getString("title");
			content = jo.getString("content");
			// diary_day is optional and defaults to an empty string. href, title and content are
			// required, and any missing one makes the parse return false.
			date=jo.optString("diary_day","");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public final String genMsgBody() {
		String json = "";
		try {
			JSONObject jo = new JSONObject();
			jo.put("href", href);
			jo.put("title", title);
			jo.put("content", content);
			jo.put("diary_day", date);
			json = jo.toString();
		} catch (Exception e) {

		}
		return json;
	}
}
