/*
 * Keeps calendar events in the calendar_event table, keyed by event_id and stamped with the
 * current user in owner_id. calEvent2Values and cursor2CalendarEvent convert between CalendarEvent
 * objects and rows, storing the image-text list in img_txt as a JSON array string. saveOrUpdate
 * checks whether the event_id already exists, then inserts through saveTp or rewrites through
 * updateTp. getEventsAfter and query(String) read rows back, and openClosedEvent sets every
 * status-0 row to 1 in a single update.
 */
package com.melnetor.swm.database.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.database.DbHelper;
import com.melnetor.swm.database.dao.CalendarEventDAO;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.ImageText;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.StringParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarEventDAOImpl implements CalendarEventDAO {
	private DbHelper dbHelper;
	private String table = "calendar_event";

	public CalendarEventDAOImpl(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	@Override
	public long save(CalendarEvent event) {
		saveTp(event);
		return 1;
	}

	@Override
	public int update(CalendarEvent event) {
		updateTp(event);
		return 0;
	}

	@Override
	public ArrayList<CalendarEvent> query(CalendarEvent t) {
		ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
		return events;
	}

	/**
	 * where is a raw SQL selection passed through untouched. A null or empty value returns an
	 * empty list without querying. Rows come back in no set order, since no orderBy is given.
	 */
	public ArrayList<CalendarEvent> query(String where) {
		ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
		if (TextUtils.isEmpty(where)) {
			return events;
		}
		Cursor cursor = dbHelper.getReadableDatabase().query(table, null, where, null, null, null, null);

		try {
			while (cursor.moveToNext()) {
				CalendarEvent event = cursor2CalendarEvent(cursor);
				events.add(event);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return events;
	}

	/**
	 * Both bounds are exclusive. Example: with start 1000 and end 2000, an event at 1500 is kept
	 * and events at 1000 or 2000 are dropped. Only the current user's rows with event_status 1 and
	 * event_warm_status 0 qualify.
	 */
	public ArrayList<CalendarEvent> getEventsAfter(long timemsStart, long timemsEnd) {

		StringBuilder sb = new StringBuilder();
		int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		sb.append("owner_id").append("=").append(userid);
		sb.append(" and ").append("event_time_long").append(">").append(timemsStart);
		sb.append(" and ").append("event_time_long").append("<").append(timemsEnd);
		sb.append(" and ").append("event_status").append("=").append("1");
		sb.append(" and ").append("event_warm_status").append("=").append("0");
		return query(sb.toString());

	}

	/**
	 * Sets the field on the passed object before writing, so the caller's object matches the row.
	 * update then rewrites every column from calEvent2Values, matched on event_id.
	 */
	public void setCalendarEventWarmStatus(CalendarEvent calEvent, int warmStatus) {
		calEvent.warmStatus = warmStatus;
		update(calEvent);
	}

	@Override
	public void saveOrUpdate(CalendarEvent event) {
		// Only _id is fetched, because the row count alone decides between update and insert.
		String[] selectColumn = { BaseColumns._ID };
		String where = "event_id" + "=" + event.eventId;
		Cursor cursor = dbHelper.getReadableDatabase().query(table, selectColumn, where, null, null, null, null);
		try {

			if (cursor.getCount() > 0) {
				updateTp(event);
			} else {
				saveTp(event);
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes by event_id alone; owner_id is not part of the match.
	 */
	public void delCalEvent(int event_id) {
		StringBuilder sb = new StringBuilder();
		sb.append("event_id").append("=").append(event_id);
		dbHelper.getWritableDatabase().delete(table, sb.toString(), null);
	}

	/**
	 * 保存
	 * 
	 * @param event
	 */
	public void saveTp(CalendarEvent event) {
		// Inserts without checking event_id; saveOrUpdate is the path that checks first.
		ContentValues values = calEvent2Values(event);
		dbHelper.getWritableDatabase().insert(table, null, values);

	}

	/**
	 * owner_id comes from the current user preference, not from the event, so every insert or
	 * update stamps the row with whoever is logged in at that moment. event_time_long stores
	 * timems, alongside the getDate and getTime strings.
	 */
	private ContentValues calEvent2Values(CalendarEvent event) {
		ContentValues values = new ContentValues();
		values.put("event_title", event.eventTitle);
		values.put("event_content", event.eventContent);
		values.put("event_id", event.eventId);
		values.put("event_status", event.status);
		values.put("create_user_id", event.createUserId);
		values.put("img_txt", imgTxt2Str(event.imgTxtList));
		values.put("event_date", event.getDate());
		values.put("event_time", event.getTime());
		values.put("event_time_long", event.timems);
		values.put("owner_id", PreferenceHelper.getInt("com.veltefen.xuser.userid"));
		values.put("event_warm_status", event.warmStatus);
		return values;
	}

	/**
	 * Each ImageText becomes an object with five keys, which getImgTxtList reads back. A null list
	 * throws inside the try and yields "[]". If a put fails, the array keeps only the items
	 * converted so far.
	 */
	private String imgTxt2Str(ArrayList<ImageText> list) {
		JSONArray array = new JSONArray();
		try {
			for (ImageText imgTxt : list) {
				JSONObject jo = new JSONObject();
				jo.put("text", imgTxt.text);
				jo.put("img", imgTxt.img);
				jo.put("link_title", imgTxt.link_title);
				jo.put("link_img", imgTxt.link_img);
				jo.put("link_url", imgTxt.link_url);
				array.put(jo);
			}
		} catch (Exception e) {
		}

		return array.toString();
	}

	/**
	 * 连接用户列表的uid
	 * 
	 * @param userlist
	 *            用户列表
	 * @return 连接用户列表的userid
	 */
	public String generateUid(ArrayList<User> userlist) {
		// Example: users with ids 3, 8 and 12 give "3,8,12", with no trailing comma. An empty list
		// gives "".
		StringBuilder sb_user = new StringBuilder();
		for (int i = 0; i < userlist.size(); i++) {
			sb_user.append(userlist.get(i).userId);
			if (i < userlist.size() - 1) {

				sb_user.append(",");
			}
		}
		return sb_user.toString();
	}

	/**
	 * 连接图片路径
	 * 
	 * @param paths
	 *            图片路径
	 * @return 连接图片路径
	 */
	public String generatePics(ArrayList<String> paths) {
		// Example: paths a.jpg and b.jpg give "a.jpg,b.jpg". An empty list gives "".
		StringBuilder sb_pic = new StringBuilder();
		for (int i = 0; i < paths.size(); i++) {
			sb_pic.append(paths.get(i));
			if (i < paths.size() - 1) {

				sb_pic.append(",");
			}
		}
		return sb_pic.toString();

	}

	/**
	 * 更新
	 * 
	 * @param event
	 */
	public void updateTp(CalendarEvent event) {
		// Matches every row with this event_id, whatever its owner, and rewrites owner_id to the
		// current user.
		StringBuilder sb = new StringBuilder();
		sb.append("event_id").append("=").append(event.eventId);

		ContentValues values = calEvent2Values(event);

		dbHelper.getWritableDatabase().update(table, values, sb.toString(), null);

	}

	private CalendarEvent cursor2CalendarEvent(Cursor cursor) {
		CalendarEvent event = new CalendarEvent();
		event.eventTitle = cursor.getString(cursor.getColumnIndex("event_title"));
		event.eventContent = cursor.getString(cursor.getColumnIndex("event_content"));
		event.status = cursor.getInt(cursor.getColumnIndex("event_status"));
		event.eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
		event.createUserId = cursor.getInt(cursor.getColumnIndex("create_user_id"));
		event.imgTxtList = getImgTxtList(cursor.getString(cursor.getColumnIndex("img_txt")));
		event.timems = cursor.getLong(cursor.getColumnIndex("event_time_long"));
		if (event.timems == 0) {
			// no stored timestamp, fall back to date and time strings
			event.set(cursor.getString(cursor.getColumnIndex("event_date")),
					cursor.getString(cursor.getColumnIndex("event_time")));
		}
		// Read after the timestamp fallback, so it is set whichever branch ran.
		event.warmStatus = cursor.getInt(cursor.getColumnIndex("event_warm_status"));

		return event;
	}

	private ArrayList<String> getPics(String before) {
		ArrayList<String> pics = new ArrayList<String>();
		String[] pic_paths = before.split(",");
		for (String pic_path : pic_paths) {

			pics.add(pic_path);
		}
		return pics;

	}

	private ArrayList<User> getUserList(String before) {
		ArrayList<User> users = new ArrayList<User>();
		String[] userids = before.split(",");
		for (String userid : userids) {
			User user = new User();
			user.userId = StringParser.toInt(userid);
			users.add(user);
		}
		return users;

	}

	/**
	 * optString gives "" for a missing key. If the string fails to parse, the list is empty or
	 * holds only the items read before the error.
	 */
	private ArrayList<ImageText> getImgTxtList(String imgTxtStr) {
		ArrayList<ImageText> imgTxtList = new ArrayList<ImageText>();
		try {

			JSONArray array = new JSONArray(imgTxtStr);

			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				ImageText imgText = new ImageText();
				imgText.img = jo.optString("img");
				imgText.text = jo.optString("text");
				imgText.link_title = jo.optString("link_title");
				imgText.link_img = jo.optString("link_img");
				imgText.link_url = jo.optString("link_url");
				imgTxtList.add(imgText);
			}

		} catch (Exception e) {
		}

		return imgTxtList;
	}

	@Override
	public void openClosedEvent() {
		// Applies to all owners' rows. count, the number of rows changed, is only logged.
		ContentValues values = new ContentValues();
		values.put("event_status", 1);
		StringBuilder sb = new StringBuilder();
		sb.append("event_status").append("=0");
		int count = dbHelper.getWritableDatabase().update(table, values, sb.toString(), null);
		WLog.debug("count:" + count);
	}

	@Override
	public int delete(CalendarEvent t) {
		return 0;
	}

}
