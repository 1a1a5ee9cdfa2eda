/*
 * Draws one day cell of a Caldroid month grid for a schedule of time slots, caching a view holder
 * in each cell's tag. Shared state comes from the DoctorTimeCalFragment given by setCalFragment,
 * which must be set before drawing. In type 0 a click records lastClickDate and reports the
 * yyyy-MM-dd string. In type 1 the fragment's doctorTimeArray is scanned for the cell's day to set
 * a remark line and three slot indicators, and clicks toggle the day in the inherited
 * selectedDates list.
 */
package com.melnetor.swm.mine.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.mine.DoctorTimeCalFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorTimeCalAdapter extends CaldroidGridAdapter {

	private DoctorTimeCalFragment calFragment = null;
	private Resources resources = context.getResources();
	/**
	 * Replaced by the fragment's array on each type-1 draw.
	 */
	private JSONArray times = new JSONArray();

	public DoctorTimeCalAdapter(Context context, int month, int year,
			HashMap<String, Object> caldroidData,
			HashMap<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}

	public void setCalFragment(DoctorTimeCalFragment calFragment) {
		this.calFragment = calFragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Get dateTime of this cell
		final DateTime dateTime = this.datetimeList.get(position);
		final int day = dateTime.getDay();
		// Zero-padded key from the adapter's shown month and year; month 3 and day 7 give
		// year-03-07.
		String monthStr = month < 10 ? ("0" + month) : String.valueOf(month);
		String dayStr = day < 10 ? ("0" + day) : String.valueOf(day);
		final String dateStr = String.valueOf(year) + "-" + monthStr + "-" + dayStr;
		View cellView = convertView;
		
		final DoctorItemHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (cellView == null) {
				cellView = inflater.inflate(R.layout.doctor_cell, null);
			}

			// Padding is read and set back only when the cell is first inflated.
			int topPadding = cellView.getPaddingTop();
			int leftPadding = cellView.getPaddingLeft();
			int bottomPadding = cellView.getPaddingBottom();
			
			cellView.setPadding(leftPadding, topPadding, cellView.getPaddingRight(), bottomPadding);
			
			holder = new DoctorItemHolder();
			holder.day = (TextView) cellView.findViewById(R.id.tv1);
			holder.checkBox = (CheckBox)cellView.findViewById(R.id.chkBox);
			holder.hasEvent1 = cellView.findViewById(R.id.hasEvent1);
			holder.hasEvent2 = cellView.findViewById(R.id.hasEvent2);
			holder.hasEvent3 = cellView.findViewById(R.id.hasEvent3);
			// The holder goes into the tag so reused cells take the else branch and skip the
			// findViewById lookups.
			cellView.setTag(holder);
		}else{
			holder = (DoctorItemHolder)cellView.getTag();
		}
		
		// Cells from neighbouring months are hidden and returned early, so none of the styling or
		// listeners below reach them.
		if (dateTime.getMonth().intValue() != month) {
			cellView.setVisibility(View.INVISIBLE);
			return cellView;
		}
		cellView.setVisibility(View.VISIBLE);
		
		if (dateTime.equals(getToday())) {
			holder.day.setTextColor(Color.parseColor("#21acba"));
		}
		holder.day.setText("" + day);
		
		// Days outside minDateTime and maxDateTime, or listed in disableDates, get the disabled
		// colour and background. Today keeps its bordered background.
		if ((minDateTime != null && dateTime.lt(minDateTime))
				|| (maxDateTime != null && dateTime.gt(maxDateTime))
				|| (disableDates != null && disableDates.indexOf(dateTime) != -1)) {
			holder.day.setTextColor(CaldroidFragment.disabledTextColor);
			if (CaldroidFragment.disabledBackgroundDrawable == -1) {
				cellView.setBackgroundResource(R.drawable.disable_cell);
			} else {
				cellView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
			}
			if (dateTime.equals(getToday())) {
				cellView.setBackgroundResource(R.drawable.red_border_gray_bg);
			}
		} 
		
		setCustomResources(dateTime, cellView, holder.day);
		
		if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		// Single-select mode only records the clicked day and reports the date string; there is no
		// marker to move.
		holder.day.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(calFragment.type == 0){
					
					calFragment.lastClickDate = dateTime;
					
					if(caldroidListener != null){
						caldroidListener.onClickDate(dateStr);
					}
				}
			}
		});
		
		// Days before today are greyed, their checkbox disabled and long click removed. Today and
		// later days pass the day as a Date on long click.
		if(dateTime.compareTo(today)<0){
			holder.day.setTextColor(Color.GRAY);
			holder.day.setBackgroundColor(Color.WHITE);
			holder.checkBox.setEnabled(false);
			holder.day.setOnLongClickListener(null);
		} else{
			holder.checkBox.setEnabled(true);
			holder.day.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Convert dateTime to date
					Date date = CalendarHelper.convertDateTimeToDate(dateTime);
					caldroidListener.onLongClickDate(date, v);
					return true;
				}
			});
		}
		if (calFragment.type == 1) {
			times = calFragment.doctorTimeArray;
			// Each entry is read for string fields day, time and remark, with day compared to the
			// first ten characters of the cell's DateTime text. A JSONException on one entry is
			// printed and the scan moves on. Indicators and line change only for a matching entry.
			for(int i=0;i<times.length();i++){
				try {
					JSONObject time = times.getJSONObject(i);
					if(time.getString("day").equals(dateTime.toString().substring(0, 10))){
						// An empty remark hides the line under the day; any other remark shows it.
						if(TextUtils.isEmpty(time.getString("remark"))){
							cellView.findViewById(R.id.line).setVisibility(View.INVISIBLE);
						}else{
							cellView.findViewById(R.id.line).setVisibility(View.VISIBLE);
						}
						
						// The time string is searched for the digits 1, 2 and 3, one per
						// indicator. For example, time "13" marks the first and third slots as
						// having an event and the second as empty. All three indicators are made
						// visible either way.
						if(time.getString("time").contains("1")){
							holder.hasEvent1.setVisibility(View.VISIBLE);
							holder.hasEvent1.setBackgroundResource(R.drawable.ic_has_event);
						}else{
							holder.hasEvent1.setVisibility(View.VISIBLE);
							holder.hasEvent1.setBackgroundResource(R.drawable.ic_no_event);
						}
						
						if(time.getString("time").contains("2")){
							holder.hasEvent2.setVisibility(View.VISIBLE);
							holder.hasEvent2.setBackgroundResource(R.drawable.ic_has_event);
						}else{
							holder.hasEvent2.setVisibility(View.VISIBLE);
							holder.hasEvent2.setBackgroundResource(R.drawable.ic_no_event);
						}
						
						if(time.getString("time").contains("3")){
							holder.hasEvent3.setVisibility(View.VISIBLE);
							holder.hasEvent3.setBackgroundResource(R.drawable.ic_has_event);
						}else{
							holder.hasEvent3.setVisibility(View.VISIBLE);
							holder.hasEvent3.setBackgroundResource(R.drawable.ic_no_event);
						}
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(dateTime.compareTo(today)<0){
				holder.day.setTextColor(Color.GRAY);
			}else{
				// Toggles the day in selectedDates as in the event calendar. On deselect, today's
				// number takes the bg_header colour and other days turn black.
				holder.day.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						boolean isSelect = false;
						for (int i = 0; i < selectedDates.size(); i++) {
							if (selectedDates.get(i).equals(dateTime)) {
								isSelect = true;
								selectedDates.remove(i);
								holder.day.setBackgroundColor(Color.WHITE);
								if (dateTime.equals(today)) {
									holder.day.setTextColor(resources.getColor(R.color.bg_header));
								} else {
									holder.day.setTextColor(Color.BLACK);
								}
								break;
							}

						}
						if (!isSelect) {
							selectedDates.add(dateTime);
							holder.day.setBackgroundResource(R.drawable.bg_date_selected);
							holder.day.setTextColor(Color.WHITE);
						}

						if (caldroidListener != null) {
							Date date = CalendarHelper.convertDateTimeToDate(dateTime);
							caldroidListener.onSelectDate(date, v);
						}

					}
				});
			}
			
			// Reapplies the selected look on every redraw so reused cells match selectedDates.
			if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
				holder.day.setBackgroundResource(R.drawable.bg_date_selected);
				holder.day.setTextColor(Color.WHITE);
			}
		}

		return cellView;
	}
	/**
	 * Per-cell view references kept in the cell's tag. line is never filled, and getView looks
	 * that view up directly.
	 */
	class DoctorItemHolder {
		TextView day;
		CheckBox checkBox;
		View line;
		View hasEvent1,hasEvent2,hasEvent3;
	}
}
