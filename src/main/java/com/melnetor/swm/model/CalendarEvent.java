/*
 * Calendar event model that keeps its moment as epoch milliseconds in timems and converts it to
 * and from the server's JSON and a chat message. parseJson fills the fields from a server object,
 * joining event_day with a zero-padded event_time into timems. toJsonStr writes the fields back
 * out, and both methods go through the private ImageText converters. setDate and setTime each
 * rebuild timems from the new part plus the other part read back from the current value, so either
 * can be called alone without losing the other half. toMsg turns the event into a MsgCalendar for
 * the current user.
 */
package com.melnetor.swm.model;

import android.text.TextUtils;

import com.melnetor.swm.common.PreferenceHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent implements Serializable {

	private static final long serialVersionUID = -917384454420954730L;
	public static final int STATUS_CLOSE = 0;
	public static final int STATUS_OPEN = 1;
	public static final int STATUS_DEL = 2;
	public static final int WHO_SELF = 0;
	public static final int WHO_OTHER = 1;

	public ArrayList<CalendarEvent> eventList;
	public int eventId;
	public int createUserId;
	public String eventTitle;
	public String eventContent;
	public String calendarIds;
	public long timems = 0;
	public ArrayList<String> picUrls;
	public ArrayList<User> userList;
	public ArrayList<ImageText> imgTxtList;
	public int warmStatus;
	public CalTemplate template;
	public int status;
	public User createUser;

	/**
	 * Keeps this eventId when the source's eventId is 0. The lists are assigned by reference, so
	 * both events share them afterwards. template, calendarIds, warmStatus, eventList and
	 * createUser are left unchanged.
	 */
	public void copyValue(CalendarEvent e) {
		if (e.eventId != 0)
			this.eventId = e.eventId;
		this.eventTitle = e.eventTitle;
		this.eventContent = e.eventContent;
		this.timems = e.timems;
		this.picUrls = e.picUrls;
		this.userList = e.userList;
		this.status = e.status;
		this.imgTxtList = e.imgTxtList;
		this.createUserId = e.createUserId;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" in the default locale and time zone, so a yyyy-MM-dd date and
	 * "08:30" give half past eight that day. If parsing fails, the exception is swallowed and
	 * timems keeps its previous value.
	 */
	public void set(String date, String time) {
		String ts;
		ts = date + " " + time;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		Date d;
		try {
			d = sdf.parse(ts);
			timems = d.getTime();
		} catch (Exception e) {
		}
	}

	public void setTime(String t) {
		// Reads the current day back from timems so that only the time of day changes.
		String str = getDate();
		set(str, t);
	}

	public void setDate(String date) {
		// Reads the current time of day back from timems so that only the date changes.
		String tm = getTime();
		set(date, tm);
	}

	/**
	 * event_time carries only the HH:mm of timems, the day itself is not written, and template is
	 * written as 0 when none is set. A JSON error is swallowed, so the string can lack the keys
	 * after the failing one.
	 */
	public String toJsonStr() {

		JSONObject oj = new JSONObject();
		try {
			oj.put("calendar_id", eventId);
			oj.put("event_time", getTime());
			oj.put("title", eventTitle);
			oj.put("content", generateContentList(imgTxtList));
			oj.put("template", template == null ? 0 : template.id);
		} catch (Exception e) {
		}
		return oj.toString();
	}

	/**
	 * Formats timems in the default time zone. When timems is still 0, this gives the epoch day,
	 * not an empty string.
	 */
	public String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		return sdf.format(new Date(timems));
	}

	/**
	 * Uses Locale.US so the digits stay ASCII, while getDate formats with the default locale.
	 */
	public String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
				Locale.US);
		return sdf.format(new Date(timems));
	}

	/**
	 * Each part of event_time is zero-padded, so "8:5" becomes "08:05" before it is joined to
	 * event_day. A value that does not split into exactly two parts is used as it is. status is
	 * always set to WHO_SELF. Any failure, including an unparsable day or time, is swallowed:
	 * fields assigned before it keep their new values and timems stays unchanged.
	 */
	public void parseJson(JSONObject json) {
		try {
			eventTitle = json.optString("title");
			String evtTime = json.optString("event_time");
			if (evtTime != null) {
				String[] strs = evtTime.split(":");
				if (strs.length == 2) {
					if (strs[0].length() == 1)
						strs[0] = "0" + strs[0];
					if (strs[1].length() == 1)
						strs[1] = "0" + strs[1];
					evtTime = strs[0] + ":" + strs[1];
				}
			}
			eventId = json.optInt("calendar_id");
			createUserId = json.optInt("create_userid");
			status = WHO_SELF;
			String evtDay = json.optString("event_day");
			JSONArray joContent = json.optJSONArray("content");
			imgTxtList = generateImgTxtList(joContent);
			// When the content array is missing or empty, eventContent keeps its previous value.
			if (imgTxtList.size() > 0) {
				eventContent = imgTxtList.get(0).text;
				if (eventContent == null)
					eventContent = "";
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.getDefault());
			Date d = sdf.parse(evtDay + " " + evtTime);
			timems = d.getTime();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an empty list for a null array, so imgTxtList is never null after parseJson gets
	 * this far. An element that is not an object makes getJSONObject throw, and parseJson catches
	 * that.
	 */
	private ArrayList<ImageText> generateImgTxtList(JSONArray ja)
			throws JSONException {
		ArrayList<ImageText> list = new ArrayList<ImageText>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				ImageText i2t = new ImageText();
				i2t.img = obj.optString("img");
				i2t.text = obj.optString("text");
				i2t.link_title = obj.optString("link_title");
				i2t.link_img = obj.optString("link_img");
				i2t.link_url = obj.optString("link_url");
				list.add(i2t);
			}
		}
		return list;
	}

	/**
	 * Uses the same five keys as generateImgTxtList. On an error, including a null list, the items
	 * built before it are returned.
	 */
	private JSONArray generateContentList(ArrayList<ImageText> imgTxtList) {
		JSONArray ja = new JSONArray();
		try {
			for (ImageText i2t : imgTxtList) {
				JSONObject obj = new JSONObject();
				obj.put("text", i2t.text);
				obj.put("img", i2t.img);
				obj.put("link_title", i2t.link_title);
				obj.put("link_img", i2t.link_img);
				obj.put("link_url", i2t.link_url);
				ja.put(obj);
			}
		} catch (Exception e) {
		}
		return ja;
	}

	/**
	 * Builds a message owned by the locally stored user id, with the event creator as both creator
	 * and source and the destination set to 0. Title, image and content are taken only when
	 * non-empty, the last two from the first content item. imgTxtList must not be null here, since
	 * its size is read.
	 */
	public MsgCalendar toMsg() {
		int uid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		MsgCalendar msgCal = new MsgCalendar();
		msgCal.createType = 1;
		msgCal.createId = createUserId;
		msgCal.srcType = 1;
		msgCal.srcId = createUserId;
		msgCal.createTime = System.currentTimeMillis();
		msgCal.msgCategory = 1;
		msgCal.calendar_id = eventId;
		msgCal.setDstId(0);
		msgCal.ownerId = uid;
		// message id: creator id in the high bits, event id in the low 32 bits
		msgCal.msgId = createUserId;
		// For example, creator 3 and event 7 give 3 << 32 = 12884901888, then OR 7 gives
		// 12884901895, and a value this small passes the mask unchanged.
		msgCal.msgId = msgCal.msgId << 32;
		msgCal.msgId |= eventId;
		msgCal.msgId &= 0x7ffffffffffffffL;
		if (!TextUtils.isEmpty(eventTitle))
			msgCal.title = eventTitle;
		if (imgTxtList.size() > 0) {
			ImageText i2t = imgTxtList.get(0);
			if (!TextUtils.isEmpty(i2t.img))
				msgCal.img = i2t.img;
			if (!TextUtils.isEmpty(i2t.text))
				msgCal.content = i2t.text;
		}
		return msgCal;
	}
}
