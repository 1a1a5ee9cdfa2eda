// Small working replacement of Caldroid's CaldroidGridAdapter (com.roomorama.caldroid, the app's own fork) as this
// app uses it: the day list of one month page and the calendar state the app's cell adapters read while they draw.
package com.roomorama.caldroid;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import hirondelle.date4j.DateTime;

public class CaldroidGridAdapter extends BaseAdapter {

	protected Context context;
	protected int month;
	protected int year;
	protected ArrayList<DateTime> datetimeList;
	protected ArrayList<DateTime> disableDates;
	protected ArrayList<DateTime> selectedDates;
	protected DateTime minDateTime;
	protected DateTime maxDateTime;
	protected DateTime today;
	protected int startDayOfWeek;
	protected boolean sixWeeksInCalendar;
	protected HashMap<String, Object> caldroidData;
	protected HashMap<String, Object> extraData;
	public CaldroidListener caldroidListener;

	/**
	 * caldroidData is the fragment's getCaldroidData(): its selected-dates list is kept by reference, so what
	 * the cells add or remove is what the fragment's getSelectedDates() returns.
	 */
	public CaldroidGridAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData,
			HashMap<String, Object> extraData) {
		super();
		this.context = context;
		this.month = month;
		this.year = year;
		this.caldroidData = caldroidData;
		this.extraData = extraData;
		populateFromCaldroidData();
	}

	@SuppressWarnings("unchecked")
	private void populateFromCaldroidData() {
		disableDates = (ArrayList<DateTime>) caldroidData.get(CaldroidFragment.DISABLE_DATES);
		selectedDates = (ArrayList<DateTime>) caldroidData.get(CaldroidFragment.SELECTED_DATES);
		minDateTime = (DateTime) caldroidData.get(CaldroidFragment._MIN_DATE_TIME);
		maxDateTime = (DateTime) caldroidData.get(CaldroidFragment._MAX_DATE_TIME);
		Integer start = (Integer) caldroidData.get(CaldroidFragment.START_DAY_OF_WEEK);
		startDayOfWeek = start == null ? Calendar.SUNDAY : start;
		Boolean six = (Boolean) caldroidData.get(CaldroidFragment.SIX_WEEKS_IN_CALENDAR);
		sixWeeksInCalendar = six == null || six;
		datetimeList = fullWeeks(month, year, startDayOfWeek, sixWeeksInCalendar);
		today = CalendarHelper.convertDateToDateTime(new Date());
	}

	/**
	 * The days shown for month (1-based) of year: whole weeks starting on startDayOfWeek, padded with days of
	 * the months before and after; six weeks (42 days) when sixWeeks.
	 */
	private static ArrayList<DateTime> fullWeeks(int month, int year, int startDayOfWeek, boolean sixWeeks) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		int before = (cal.get(Calendar.DAY_OF_WEEK) - startDayOfWeek + 7) % 7;
		int count = before + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		count = sixWeeks ? 42 : (count + 6) / 7 * 7;
		cal.add(Calendar.DAY_OF_MONTH, -before);
		ArrayList<DateTime> list = new ArrayList<DateTime>();
		for (int i = 0; i < count; i++) {
			list.add(new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
					0, 0, 0, 0));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	/** Today at 00:00, taken anew when the day has changed since the adapter was made. */
	protected DateTime getToday() {
		DateTime now = CalendarHelper.convertDateToDateTime(new Date());
		if (today == null || !today.equals(now)) {
			today = now;
		}
		return today;
	}

	/** Hook for per-day backgrounds and text colours; this app sets none, its adapters draw their own. */
	protected void setCustomResources(DateTime dateTime, View backgroundView, TextView textView) {
	}

	@Override
	public int getCount() {
		return datetimeList.size();
	}

	@Override
	public Object getItem(int position) {
		return datetimeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A plain day number; the app's adapters replace this with their own cells. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		DateTime dateTime = datetimeList.get(position);
		cell.setGravity(Gravity.CENTER);
		cell.setText(String.valueOf(dateTime.getDay()));
		cell.setVisibility(dateTime.getMonth() == month ? View.VISIBLE : View.INVISIBLE);
		return cell;
	}
}
