/*
 * Finds or creates a device calendar through the calendar content provider and adds reminder
 * events to it. The calendar id is kept in static state, so once it is found, later calls skip the
 * lookup. heartbeat is rate-limited to one pass per minute: it first resolves the id, by name,
 * then by inserting a new calendar, then by falling back to the first calendar on the device, and
 * it runs remind only when an id was found. addCalendarEvent inserts a one-hour event keyed by an
 * eventId and a 10-minute alert reminder, skipping an eventId that is already stored. Provider
 * errors are mostly swallowed and leave the id at -1.
 */
package com.melnetor.swm.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.Calendar;
import java.util.HashSet;

public class CalendarReminder {

	/**
	 * Id of the calendar that receives events; -1 means none has been found yet. Once it is
	 * non-negative, every lookup returns at once.
	 */
	private static long mCalId = -1;
	private static HashSet<Long> gRegsteredCal = new HashSet<Long>();
	/**
	 * Time in milliseconds of the last heartbeat that passed the rate limit; starting at 0 lets
	 * the first call through.
	 */
	private static long gLastHeartbeat = 0;

	private static final String CALANDER_URL = "content://com.android.calendar/calendars";
	private static final String CALANDER_EVENT_URL = "content://com.android.calendar/events";
	private static final String CALANDER_REMIDER_URL = "content://com.android.calendar/reminders";

	private static final String CALENDARS_NAME = "com.veltefen.xuser";
	private static final String CALENDARS_DISPLAY_NAME = "体重管家";

	private static final String[] EVENT_PROJECTION = new String[] { Calendars._ID, // 0
			Calendars.ACCOUNT_NAME, // 1
			Calendars.CALENDAR_DISPLAY_NAME, // 2
			Calendars.OWNER_ACCOUNT, // 3
	};

	/**
	 * Runs at most once per 60 seconds: with a last pass at 100000 ms, a call at 150000 returns
	 * early (50000 < 60000), while a call at 160000 proceeds. The timestamp is updated before the
	 * work, so a failed lookup is not retried until the next window.
	 */
	public static void heartbeat(Context ctx) {
		long cur_time = System.currentTimeMillis();
		if (cur_time - gLastHeartbeat < 60 * 1000) {
			return;
		}
		gLastHeartbeat = cur_time;

		try {
			checkAndAddCalendarAccount(ctx);

		} catch (Exception e) {
		}

		if (mCalId < 0) {
			return;
		}

		try {
			remind(ctx);
		} catch (Exception e) {
		}
	}

	/**
	 * Falls back to the lowest-id calendar on the device, whoever owns it; returns -1 when the
	 * query fails, finds no rows, or reading the cursor throws.
	 */
	private static long getLocalAccount(Context context) {
		Uri EVENT_URL = Uri.parse(CALANDER_URL);
		if (EVENT_URL == null) {
			return -1;
		}

		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return -1;
		}

		Cursor cursor = null;

		try {
			cursor = resolver.query(EVENT_URL, EVENT_PROJECTION, null, null,
					Calendars._ID + " ASC");
		} catch (Exception e) {
		}

		if (cursor == null) {
			return -1;
		}

		long account_id = -1;
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				account_id = cursor.getLong(cursor
						.getColumnIndex(Calendars._ID));
			}
		} catch (Exception e) {
		}

		cursor.close();

		return account_id;
	}

	/**
	 * Stores in mCalId the id of the first calendar whose name equals CALENDARS_NAME; if there is
	 * no match or the query fails, mCalId stays -1.
	 */
	private static void checkCalendarAccount(Context context) {
		if (mCalId >= 0) {
			return;
		}

		Uri EVENT_URL = Uri.parse(CALANDER_URL);
		if (EVENT_URL == null) {
			return;
		}

		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return;
		}

		Cursor cursor = null;

		try {
			cursor = resolver.query(EVENT_URL, EVENT_PROJECTION, "name='"
					+ CALENDARS_NAME + "'", null, null);
		} catch (Exception e) {

		}

		if (cursor == null) {
			return;
		}

		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				mCalId = cursor.getLong(cursor.getColumnIndex(Calendars._ID));
			}
		} catch (Exception e) {
		}

		cursor.close();
	}

	/**
	 * Inserts a new visible calendar with this name, display name and color; the returned URI ends
	 * in the new row id, which parseId extracts. A failed or null insert sets mCalId to -1.
	 */
	private static void addCalendarAccount(Context context) {
		ContentValues value = new ContentValues();
		value.put(Calendars.NAME, CALENDARS_NAME);

		value.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);

		value.put(Calendars.VISIBLE, 1);
		value.put(Calendars.CALENDAR_COLOR, 0xFF21ADBA);
		Uri calendarUri = Uri.parse(CALANDER_URL);
		Uri result = null;
		try {
			result = context.getContentResolver().insert(calendarUri, value);
		} catch (Exception e) {
		}

		mCalId = result == null ? -1 : ContentUris.parseId(result);
	}

	/**
	 * Each fallback runs only if the step before it left mCalId negative, so at most one calendar
	 * is created per successful lookup.
	 */
	private static void checkAndAddCalendarAccount(Context context) {
		if (mCalId >= 0) {
			return;
		}

		checkCalendarAccount(context);

		if (mCalId < 0) {
			addCalendarAccount(context);
		}

		if (mCalId < 0) {
			mCalId = getLocalAccount(context);
		}
	}

	private static void remind(Context context) {
	}

	/**
	 * Detects an event by the eventId that addCalendarEvent writes as text into the location
	 * field. It returns false on a null cursor or any error, and the finally block closes the
	 * cursor on every path, including the early return.
	 */
	private static boolean isCalEvtExists(Context context, long eventId) {
		Uri EVENT_URL = Uri.parse(CALANDER_EVENT_URL);
		ContentResolver resolver = context.getContentResolver();

		Cursor eCursor = null;
		boolean res = false;
		try {
			String eventSelection = Events.EVENT_LOCATION + "='" + eventId
					+ "'";
			eCursor = resolver.query(EVENT_URL, new String[] { "_id" },
					eventSelection, null, null);

			if (eCursor == null) {
				return false;
			}

			if (eCursor.getCount() > 0) {
				res = true;
			}

		} catch (Exception e) {
			res = false;
		} finally {
			if (eCursor != null) {
				eCursor.close();
			}
		}

		return res;
	}

	/**
	 * Adds an event only once per eventId, on the resolved calendar, with an alert reminder.
	 */
	private static void addCalendarEvent(Context context, String title,
			String description, long eventId, long remindTime) {

		checkAndAddCalendarAccount(context);

		if (mCalId < 0) {
			// 获取日历账户失败直接返回，添加日历事件失败！
			return;
		}

		if (isCalEvtExists(context, eventId)) {
			return;
		}

		ContentValues event = new ContentValues();
		event.put(Events.TITLE, title);
		event.put(Events.DESCRIPTION, description);
		event.put(Events.CALENDAR_ID, mCalId);

		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(remindTime);
		long start = mCalendar.getTime().getTime();
		// The event lasts one hour: a remindTime of 0 gives DTSTART 0 and DTEND 3600000.
		mCalendar.setTimeInMillis(start + 60 * 60 * 1000);
		long end = mCalendar.getTime().getTime();

		event.put(Events.DTSTART, start);
		event.put(Events.DTEND, end);
		event.put(Events.HAS_ALARM, 1);// 设置有闹钟提醒
		event.put(Events.EVENT_TIMEZONE, "Asia/Shanghai");// 这个是时区，必须有，
		// isCalEvtExists queries this stored id to skip duplicate events.
		event.put(Events.EVENT_LOCATION, "" + eventId);

		Uri newEvent = context.getContentResolver().insert(
				Uri.parse(CALANDER_EVENT_URL), event);
		if (newEvent == null) {
			return; // 添加日历事件失败直接返回
		}

		// 事件提醒的设定
		ContentValues values = new ContentValues();
		// The reminder row is linked to the event through the id parsed from the inserted event's
		// URI.
		values.put(Reminders.EVENT_ID, ContentUris.parseId(newEvent));
		// 提前10分钟有提醒
		values.put(Reminders.MINUTES, 10);
		values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		Uri uri = context.getContentResolver().insert(
				Uri.parse(CALANDER_REMIDER_URL), values);

		if (uri == null) {
			// 添加闹钟提醒失败直接返回
		}
	}

}
