/*
 * Draws each day cell of a Caldroid month grid for the fragment: days outside the adapter's month
 * are hidden, days after today are greyed and made unclickable, today reads "今", and selected days
 * get the selected background. For days of the fragment's month, checkDateType looks up the date's
 * type in the fragment's current JSON array, and getView shows "S", "M" or "R" for types "1", "2"
 * and "3". setCalFragment must be called before drawing, since getView reads the fragment's month,
 * type and array.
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
import com.melnetor.swm.mine.SmrCalFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmrCalAdapter extends CaldroidGridAdapter {
    /**
     * getView reads month, type and curArray from this without a null check.
     */
    private SmrCalFragment calFragment = null;
    /**
     * Initialised after the superclass constructor returns, from the context the base adapter
     * holds by then.
     */
    private Resources resources = context.getResources();

    public SmrCalAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData, HashMap<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    public void setCalFragment(SmrCalFragment smrCalFragment) {
        this.calFragment = smrCalFragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SmrItemHolder holder;
        final DateTime dateTime = this.datetimeList.get(position);
        int day = dateTime.getDay();
        // Key in yyyy-MM-dd form built from the adapter's month and year; it must match the JSON
        // "date" strings exactly because checkDateType compares strings, and day 7 of month 3 ends
        // in "-03-07".
        String sMonth = month < 10 ? "0" + month : String.valueOf(month);
        String sDay = day < 10 ? "0" + day : String.valueOf(day);
        String currentDate = year + "-" + sMonth + "-" + sDay;

        // Recycled cells return their holder from the tag, so every piece of view state shown for
        // a day has to be set again below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int layoutResource = R.layout.smr_cell;

            if (convertView == null) {
                convertView = inflater.inflate(layoutResource, null);
            }

            int top = convertView.getPaddingTop();
            int left = convertView.getPaddingLeft();
            int bottom = convertView.getPaddingBottom();
            int right = convertView.getPaddingRight();

            convertView.setPadding(left, top, right, bottom);

            holder = new SmrItemHolder();
            holder.day = (TextView) convertView.findViewById(R.id.tv1);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkBox);
            holder.hintTxt = (TextView) convertView.findViewById(R.id.hd_smr_txt);

            convertView.setTag(holder);
        } else {
            holder = (SmrItemHolder) convertView.getTag();
        }

        // Cells of neighbouring months return here before any styling, so a recycled cell keeps
        // its old text and hint until reused for a day of this month.
        if (dateTime.getMonth().intValue() != month) {
            convertView.setVisibility(View.INVISIBLE);
            return convertView;
        }
        convertView.setVisibility(View.VISIBLE);

        // For days of the fragment's month, the colours and text set below come after this call
        // and take precedence over it.
        setCustomResources(dateTime, convertView, holder.day);
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        //当前显示月份的日期
        if (dateTime.getMonth().intValue() == calFragment.month) {
            // compareTo against today picks out future days, which are greyed and skip the
            // selection styling.
            if (dateTime.compareTo(today) > 0) {
                holder.day.setText("" + day);
                holder.day.setTextColor(Color.GRAY);//设置字体颜色为灰色
                holder.day.setBackgroundColor(Color.WHITE);//设置背景色为白色
                holder.day.setClickable(false);//设置不可点击
            } else {
                if (dateTime.equals(getToday())) {
                    holder.day.setText("今");
                    holder.day.setTextColor(Color.parseColor("#bc9f75"));
                } else {
                    holder.day.setText("" + day);
                    holder.day.setTextColor(Color.BLACK);
                    holder.day.setBackgroundColor(Color.WHITE);
                }

                // The loop stops at the first matching date, so a selected day keeps its selected
                // style when several dates are selected.
                if (selectedDates.size() > 0) {
                    for (int i = 0; i < selectedDates.size(); i++) {
                        if (selectedDates.get(i).equals(dateTime)) {
                            holder.day.setBackgroundResource(R.drawable.swg_bg_date_selected);
                            holder.day.setTextColor(Color.WHITE);
                            break;
                        } else {
                            holder.day.setBackgroundColor(Color.WHITE);
                            if (dateTime.equals(today)) {
                                holder.day.setTextColor(Color.parseColor("#bc9f75"));
                            } else {
                                holder.day.setTextColor(Color.BLACK);
                            }
                        }
                    }
                }
            }

            // An empty string from checkDateType, or any type other than the three handled, falls
            // to the default and hides the hint.
            String type = checkDateType(currentDate);
            switch (type) {
                case "1":
                    holder.hintTxt.setVisibility(View.VISIBLE);
                    holder.hintTxt.setText("S");
                    break;
                case "2":
                    holder.hintTxt.setVisibility(View.VISIBLE);
                    holder.hintTxt.setText("M");
                    break;
                case "3":
                    holder.hintTxt.setVisibility(View.VISIBLE);
                    holder.hintTxt.setText("R");
                    break;
                default:
                    holder.hintTxt.setVisibility(View.INVISIBLE);
                    holder.hintTxt.setText("");
                    break;
            }


            // Future days still get this listener, and clickable is set again after it because
            // setOnClickListener turns clickable back on.
            if (calFragment.type == 1) {
                holder.day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedDates.clear();
                        selectedDates.add(dateTime);
                        if (caldroidListener != null) {
                            Date date = CalendarHelper.convertDateTimeToDate(dateTime);
                            caldroidListener.onSelectDate(date, view);
                        }
                    }
                });
                holder.day.setClickable(dateTime.compareTo(today) <= 0);
            }
        }
        return convertView;
    }

    /**
     * Returns the type of the first curArray entry whose date equals currentDate, or an empty
     * string when there is no match, the array is null or empty, or a JSONException occurs before
     * a match.
     */
    private String checkDateType(String currentDate) {
        String type = "";
        try {
            if (calFragment.curArray != null && calFragment.curArray.length() > 0) {
                for (int i = 0; i < calFragment.curArray.length(); i++) {
                    JSONObject object = calFragment.curArray.getJSONObject(i);

                    if (currentDate.equals(object.getString("date"))) {
                        type = object.getString("type");
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

    class SmrItemHolder {
        TextView day;
        TextView hintTxt;
        CheckBox checkBox;
    }

}
