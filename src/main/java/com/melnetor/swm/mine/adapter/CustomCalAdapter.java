/*
 * Draws one day cell of a Caldroid month grid for the event calendar, reading shared state from
 * the CustomCalFragment given by setCalFragment, which must be set before the first cell is drawn.
 * Each cell is keyed by a yyyy-MM-dd string used to look up the fragment's closeEventMap and
 * openEventMap. The fragment's type picks the mode: type 0 moves a single selection marker and
 * reports clicks with the date string. Type 1 toggles days in the inherited selectedDates list and
 * reports them through onSelectDate. The fragment's lastSel and lastClickDate carry
 * single-selection state between cells.
 */
package com.melnetor.swm.mine.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.mine.CustomCalFragment;
import com.melnetor.swm.model.CalendarEvent;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CustomCalAdapter extends CaldroidGridAdapter {

	private CustomCalFragment calFragment = null;
	/**
	 * This initializer runs after the superclass constructor, so the inherited context is already
	 * set here.
	 */
	private Resources resources = context.getResources();

	public CustomCalAdapter(Context context, int month, int year,
			HashMap<String, Object> caldroidData,
			HashMap<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}

	public void setCalFragment(CustomCalFragment calFragment) {
		this.calFragment = calFragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Get dateTime of this cell
		final DateTime dateTime = this.datetimeList.get(position);
		int day = dateTime.getDay();
		// The key uses the adapter's shown month and year, zero-padded: month 3 and day 7 give
		// year-03-07. Cells from neighbouring months get the shown month too, but they are hidden
		// below.
		String monthStr = month < 10 ? ("0" + month) : String.valueOf(month);
		String dayStr = day < 10 ? ("0" + day) : String.valueOf(day);
		final String dateStr = String.valueOf(year) + "-" + monthStr + "-" + dayStr;
		View cellView = convertView;
		
		if (convertView == null) {
			cellView = inflater.inflate(R.layout.custom_cell, null);
		}

		// Padding is saved before any background is set, since setting a background drawable can
		// replace a view's padding; it is put back further down.
		int topPadding = cellView.getPaddingTop();
		int leftPadding = cellView.getPaddingLeft();
		int bottomPadding = cellView.getPaddingBottom();
		int rightPadding = cellView.getPaddingRight();

		final TextView tv1 = (TextView) cellView.findViewById(R.id.tv1);
		TextView eventPoint = (TextView)cellView.findViewById(R.id.eventPoint);
		CheckBox chkBox = (CheckBox)cellView.findViewById(R.id.chkBox);
		final View sel = cellView.findViewById(R.id.sel);
		View hasEventBtn = cellView.findViewById(R.id.hasEvent);
		
		// The selection marker is shown only on the last clicked day and hidden on every other cell.
		if(calFragment.lastClickDate != null && dateTime.equals(calFragment.lastClickDate)){
			sel.setVisibility(View.VISIBLE);
		}else{
			sel.setVisibility(View.INVISIBLE);
		}
		eventPoint.setVisibility(View.INVISIBLE);
		ArrayList<CalendarEvent> list = calFragment.closeEventMap.get(dateStr);
		if(list != null && !list.isEmpty()){
			// Counts only events with status 0. The badge was reset to hidden above for recycled
			// cells and stays hidden when the count is zero.
			int unClosed = 0;
			for(CalendarEvent event : list){
				if(event.status == 0) unClosed++;
			}
			if(unClosed > 0){
				eventPoint.setVisibility(View.VISIBLE);
				eventPoint.setText(String.valueOf(unClosed));
			}
		}
		if(calFragment.openEventMap.containsKey(dateStr)){
			hasEventBtn.setVisibility(View.VISIBLE);
		}else{
			hasEventBtn.setVisibility(View.INVISIBLE);
		}
		
		// Today's number gets the accent colour; later rules for disabled, past or selected days
		// can override it.
		if (dateTime.equals(getToday())) {
			tv1.setTextColor(Color.parseColor("#bc9f75"));
		}
		tv1.setText("" + day);

		if (dateTime.getMonth().intValue() != month) {
			cellView.setVisibility(View.INVISIBLE);
		} else {
			cellView.setVisibility(View.VISIBLE);
		}
		
		// Days before minDateTime, after maxDateTime or listed in disableDates get the disabled
		// colour and background. Today uses its own bordered background even when disabled.
		if ((minDateTime != null && dateTime.lt(minDateTime))
				|| (maxDateTime != null && dateTime.gt(maxDateTime))
				|| (disableDates != null && disableDates.indexOf(dateTime) != -1)) {
			tv1.setTextColor(CaldroidFragment.disabledTextColor);
			if (CaldroidFragment.disabledBackgroundDrawable == -1) {
				cellView.setBackgroundResource(R.drawable.disable_cell);
			} else {
				cellView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
			}
			if (dateTime.equals(getToday())) {
				cellView.setBackgroundResource(R.drawable.red_border_gray_bg);
			}

		} 
		if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
			chkBox.setChecked(true);
		} else {
			chkBox.setChecked(false);
		}

		tv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In single-select mode the marker on the previously clicked cell is hidden and
				// this cell's is shown. The date is stored so the marker is restored when cells
				// are redrawn.
				if(calFragment.type == 0){
					if(calFragment.lastSel != null){
						calFragment.lastSel.setVisibility(View.INVISIBLE);
					}
					sel.setVisibility(View.VISIBLE);
					calFragment.lastSel = sel;
					
					calFragment.lastClickDate = dateTime;
					
					if(caldroidListener != null){
						caldroidListener.onClickDate(dateStr);
					}
				}
			}
		});
		// Days before today are greyed, their checkbox disabled and long click removed. Today and
		// later days get a long-click listener that passes the day as a Date.
		if(dateTime.compareTo(today)<0){
			tv1.setTextColor(Color.GRAY);
			tv1.setBackgroundColor(Color.WHITE);
			chkBox.setEnabled(false);
			tv1.setOnLongClickListener(null);
		} else{
			chkBox.setEnabled(true);
			tv1.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Convert dateTime to date
					Date date = CalendarHelper.convertDateTimeToDate(dateTime);
					caldroidListener.onLongClickDate(date, v);
					return true;
				}
			});
		}

		// Restores the padding saved above, then lets the Caldroid custom-resource hook style the
		// cell last.
		cellView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		setCustomResources(dateTime, cellView, tv1);

		// Multi-select mode hides the line and the single-select marker. For today and later days,
		// the click listener set here replaces the one set above.
		if (calFragment.type == 1) {
			cellView.findViewById(R.id.line).setVisibility(View.INVISIBLE);
			sel.setVisibility(View.INVISIBLE);
			
			if(dateTime.compareTo(today)<0){
				tv1.setTextColor(Color.GRAY);
			}else{
				tv1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles the day with a linear scan of selectedDates. If the day is found
						// it is removed and the plain look restored; otherwise it is added with
						// the selected background. The listener is told in both cases.
						boolean isSelect = false;
						for (int i = 0; i < selectedDates.size(); i++) {
							if (selectedDates.get(i).equals(dateTime)) {
								isSelect = true;
								selectedDates.remove(i);
								tv1.setBackgroundColor(Color.WHITE);
								if (dateTime.equals(today)) {
									tv1.setTextColor(Color.parseColor("#bc9f75"));
								} else {
									tv1.setTextColor(Color.BLACK);
								}
								break;
							}

						}
						if (!isSelect) {
							selectedDates.add(dateTime);
							tv1.setBackgroundResource(R.drawable.swg_bg_date_selected);
							tv1.setTextColor(Color.WHITE);
						}

						if (caldroidListener != null) {
							Date date = CalendarHelper.convertDateTimeToDate(dateTime);
							caldroidListener.onSelectDate(date, v);
						}

					}
				});
			}
			// Reapplies the selected look on every redraw so recycled cells match selectedDates.
			if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
				tv1.setBackgroundResource(R.drawable.swg_bg_date_selected);
				tv1.setTextColor(Color.WHITE);
			}
		}

		return cellView;
	}
}
