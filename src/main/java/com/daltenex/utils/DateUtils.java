package com.daltenex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers over SimpleDateFormat. Day strings are "yyyy-MM-dd".
 */
public class DateUtils {

	private static final String DAY_PATTERN = "yyyy-MM-dd";

	public static String dateFormat(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date parseDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Whole days from day2 to day1 (day1 - day2), e.g. ("2024-03-05", "2024-03-01") gives 4.
	 * Counted on calendar dates, so a daylight saving change does not lose a day.
	 */
	public static int getSpaceDays(String day1, String day2) {
		Date d1 = parseDate(day1, DAY_PATTERN);
		Date d2 = parseDate(day2, DAY_PATTERN);
		return (int) (dayNumber(d1) - dayNumber(d2));
	}

	/**
	 * The day n days before the given day; a negative n moves forward.
	 */
	public static String getSpecifiedDayBefore(String day, int n) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(parseDate(day, DAY_PATTERN));
		cal.add(Calendar.DAY_OF_MONTH, -n);
		return dateFormat(cal.getTime(), DAY_PATTERN);
	}

	private static long dayNumber(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		long local = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		return Math.floorDiv(local, 24L * 3600 * 1000);
	}
}
