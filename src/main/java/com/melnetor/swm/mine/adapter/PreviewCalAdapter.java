package com.melnetor.swm.mine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.mine.PreviewCalFragment;
import com.melnetor.swm.model.CalendarEvent;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Caldroid grid adapter of the calendar preview: each day shows the number of its events from
 * calFragment.eventMap, a tap marks the day and reports its yyyy-MM-dd key to onClickDate, and a
 * long tap on today or a later day reports it to onLongClickDate. calFragment must be set before
 * any cell is drawn.
 */
public class PreviewCalAdapter extends CaldroidGridAdapter {

	private PreviewCalFragment calFragment = null;

	public PreviewCalAdapter(Context context, int month, int year,
			HashMap<String, Object> caldroidData,
			HashMap<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}

	public void setCalFragment(PreviewCalFragment calFragment) {
		this.calFragment = calFragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DateTime dateTime = this.datetimeList.get(position);
		int day = dateTime.getDay();
		String monthStr = month < 10 ? ("0" + month) : String.valueOf(month);
		String dayStr = day < 10 ? ("0" + day) : String.valueOf(day);
		final String dateStr = String.valueOf(year) + "-" + monthStr + "-" + dayStr;

		View cellView = LayoutInflater.from(context).inflate(R.layout.custom_cell, null);
		final TextView tv1 = (TextView) cellView.findViewById(R.id.tv1);
		TextView eventPoint = (TextView) cellView.findViewById(R.id.eventPoint);
		final View sel = cellView.findViewById(R.id.sel);
		View hasEventBtn = cellView.findViewById(R.id.hasEvent);
		cellView.findViewById(R.id.chkBox).setVisibility(View.GONE);

		if (calFragment.lastClickDate != null && dateTime.equals(calFragment.lastClickDate)) {
			sel.setVisibility(View.VISIBLE);
			calFragment.lastSel = sel;
		} else {
			sel.setVisibility(View.INVISIBLE);
		}

		ArrayList<CalendarEvent> list = calFragment.eventMap.get(dateStr);
		if (list != null && !list.isEmpty()) {
			eventPoint.setVisibility(View.VISIBLE);
			eventPoint.setText(String.valueOf(list.size()));
			hasEventBtn.setVisibility(View.VISIBLE);
		} else {
			eventPoint.setVisibility(View.INVISIBLE);
			hasEventBtn.setVisibility(View.INVISIBLE);
		}

		tv1.setText("" + day);
		if (dateTime.equals(getToday())) {
			tv1.setTextColor(Color.parseColor("#bc9f75"));
		}

		// Days outside the shown month keep their cell in the grid but are made invisible.
		if (dateTime.getMonth().intValue() != month) {
			cellView.setVisibility(View.INVISIBLE);
		}

		tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (calFragment.lastSel != null) {
					calFragment.lastSel.setVisibility(View.INVISIBLE);
				}
				sel.setVisibility(View.VISIBLE);
				calFragment.lastSel = sel;
				calFragment.lastClickDate = dateTime;
				if (caldroidListener != null) {
					caldroidListener.onClickDate(dateStr);
				}
			}
		});
		if (dateTime.compareTo(getToday()) < 0) {
			tv1.setTextColor(Color.GRAY);
		} else {
			tv1.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Date date = CalendarHelper.convertDateTimeToDate(dateTime);
					if (caldroidListener != null) {
						caldroidListener.onLongClickDate(date, v);
					}
					return true;
				}
			});
		}
		setCustomResources(dateTime, cellView, tv1);
		return cellView;
	}
}
