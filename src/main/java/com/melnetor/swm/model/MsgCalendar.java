/*
 * Calendar reminder message whose JSON body carries an id, a title, content, an image string and a
 * time in epoch milliseconds.
 */
package com.melnetor.swm.model;

import java.util.Date;

import org.json.JSONObject;

public class MsgCalendar extends MsgBase {
	public long calendar_id = 0;
	public String title = "";
	public String content = "";
	public String img = "";
	public boolean read = false;
	/**
	 * Defaults to the creation time until parseMsgBody or onClone replaces it.
	 */
	public Date date = new Date(System.currentTimeMillis());

	public MsgCalendar() {
		super(MsgBase.MT_CALENDAR);
	}

	@Override
	protected void onClone(MsgBase base) {
		MsgCalendar shadow = (MsgCalendar) base;
		calendar_id = shadow.calendar_id;
		title = shadow.title;
		content = shadow.content;
		img = shadow.img;
		// Assigns the same Date object, so both messages share it; changing it in place through
		// one affects the other.
		date = shadow.date;
		read = shadow.read;
	}

	@Override
	public final boolean parseMsgBody() {
		try {
			JSONObject jo = new JSONObject(body);
			calendar_id = jo.getLong("id");
			title = jo.getString("title");
			content = jo.getString("content");
			img = jo.getString("img");
			// time is read as epoch milliseconds and written back with date.getTime(), so parse
			// and generate use the same unit.
			long t1 = jo.getLong("time");
			date = new Date(t1);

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
			jo.put("id", calendar_id);
			jo.put("title", title);
			jo.put("content", content);
			jo.put("img", img);
			jo.put("time", date.getTime());
			json = jo.toString();
		} catch (Exception e) {

		}
		return json;
	}
}
