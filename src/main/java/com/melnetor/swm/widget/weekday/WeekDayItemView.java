/*
 * Wraps an inflated day-cell layout for one WeekDayItem and switches it between checked and
 * unchecked. Checked shows the up arrow and the date as month-day. Unchecked hides the arrow and
 * shows the weekday label. A cell dated today always shows a fixed text instead.
 */
package com.melnetor.swm.widget.weekday;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeekDayItemView {
    public WeekDayItem weekDayItem;
    private View itemView;
    private ImageView dataTick;
    private ImageView upArrow;
    private TextView dateTxt;
    private SimpleDateFormat format;


    public WeekDayItemView(Context ctx, WeekDayItem item) {
        format = new SimpleDateFormat("MM-dd", Locale.getDefault());
        weekDayItem = item;
        // Inflated without a parent; WeekDayFragment sets its layout params before adding it to
        // the row.
        itemView = LayoutInflater.from(ctx).inflate(R.layout.item_week_day, null);
        upArrow = (ImageView) itemView.findViewById(R.id.upArrow);
        dataTick = (ImageView) itemView.findViewById(R.id.dataTick);
        dateTxt = (TextView) itemView.findViewById(R.id.dateTxt);
        //checked today
        if (isToday()) {
            // A cell starts checked only when its date is today, so a week containing today opens
            // with that day selected.
            setChecked(true);
        } else {
            setChecked(false);
        }
        setTickDrawable();
    }

    public View getView() {
        return itemView;
    }

    private void setTickDrawable() {
        if (weekDayItem.hasData) {
            dataTick.setImageResource(R.drawable.logo64);
        } else {
            dataTick.setImageResource(R.drawable.logo64);
        }
    }

    public void setChecked(boolean checked) {
        if (checked) {
            upArrow.setVisibility(View.VISIBLE);
            // For example, a date of 5 March formats as 03-05 with the "MM-dd" pattern.
            dateTxt.setText(format.format(weekDayItem.calendar.getTime()));
        } else {
            upArrow.setVisibility(View.INVISIBLE);
            dateTxt.setText(weekDayItem.week);
        }
        // This runs after both branches, so for today's cell the checked state changes only the
        // arrow, not the text.
        if (isToday()) {
            dateTxt.setText("\ufffd\ufffd\ufffd\ufffd");
        }
    }

    public boolean isToday() {
        Calendar now = Calendar.getInstance();
        // Compares year, month and day of month with the current time, so the time of day in the
        // stored calendar does not matter.
        return now.get(Calendar.YEAR) == weekDayItem.calendar.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == weekDayItem.calendar.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) == weekDayItem.calendar.get(Calendar.DAY_OF_MONTH);
    }
}
