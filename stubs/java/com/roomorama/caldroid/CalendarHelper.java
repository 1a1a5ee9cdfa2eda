// Small working replacement of Caldroid's CalendarHelper (com.roomorama.caldroid, the app's own fork) as this
// app uses it: conversions between java.util.Date and date4j DateTime.
package com.roomorama.caldroid;

import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

public class CalendarHelper {

	/** The day of date as a DateTime at 00:00:00.000000000 (the same units as the grid's days). */
	public static DateTime convertDateToDateTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
	}

	/** The local Date at the start of the DateTime's day. */
	public static Date convertDateTimeToDate(DateTime dateTime) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay());
		return cal.getTime();
	}

}
