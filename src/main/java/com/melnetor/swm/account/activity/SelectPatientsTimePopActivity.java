/*
 * Dialog-like screen that lets the user pick a start and an end date and hands them back through
 * shared preferences. Its content view is sized from screen dimensions stored in preferences and
 * aligned to the bottom. Tapping either date label opens a date picker seeded with today; the
 * picked date is written into that label as yyyy-MM-dd, and the label and its underline switch to
 * the highlight colour. Confirm saves both label texts unless either is still unset, cancel saves
 * empty strings, and both then close the screen.
 */
package com.melnetor.swm.account.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;

import java.util.Calendar;

public class SelectPatientsTimePopActivity extends BaseActivity implements View.OnClickListener{
    private String sTime;
    private String eTime;
    private TextView confirmTxt;
    private TextView cancleTxt;
    private TextView startTime;
    private TextView endTime;
    private View startLine;
    private View endLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = LayoutInflater.from(this).inflate(R.layout.view_select_patients_time_pop,null);
        // Width is four fifths and height two fifths of the stored screen size; for example, a
        // stored 1080 by 1920 gives 864 by 768 pixels.
        RelativeLayout.LayoutParams portraitLayoutParams = new RelativeLayout.LayoutParams(
                PreferenceHelper.getInt("com.veltefen.width") * 4 / 5,
                PreferenceHelper.getInt("com.veltefen.height") * 2 / 5);
        portraitLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,RelativeLayout.TRUE);
        setContentView(v, portraitLayoutParams);


        startTime = (TextView) findViewById(R.id.startDate);
        startTime.setOnClickListener(this);
        endTime = (TextView) findViewById(R.id.endDate);
        endTime.setOnClickListener(this);
        startLine = findViewById(R.id.startView);
        endLine = findViewById(R.id.endView);
        confirmTxt = (TextView) findViewById(R.id.confirm);
        confirmTxt.setOnClickListener(this);
        cancleTxt = (TextView) findViewById(R.id.cancel);
        cancleTxt.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == startTime) {
            // The picker opens on today's date every time, not on a date picked earlier.
            Calendar ca = Calendar.getInstance();
            int mYear = ca.get(Calendar.YEAR);
            int mMonth = ca.get(Calendar.MONTH);
            int mDay = ca.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
                    String yearStr = String.valueOf(i);
                    // DatePicker months are 0-based, so i2 + 1 is the calendar month; a month or
                    // day below 10 gets a leading zero, so month index 2 and day 5 become "03" and
                    // "05".
                    String monthStr = String.valueOf(i2 + 1);
                    String dayStr = String.valueOf(i3);
                    if (i2 + 1 < 10) {
                        monthStr = "0" + monthStr;
                    }
                    if (i3 < 10) {
                        dayStr = "0" + dayStr;
                    }
                    sTime = yearStr + "-" + monthStr+ "-" + dayStr;

                    startTime.setText(sTime);
                    startTime.setTextColor(Color.parseColor("#bc9f75"));
                    startLine.setBackgroundColor(Color.parseColor("#bc9f75"));
                }
            }, mYear, mMonth, mDay);
            d.show();
        }else if (v == endTime) {
            Calendar ca = Calendar.getInstance();
            int mYear = ca.get(Calendar.YEAR);
            int mMonth = ca.get(Calendar.MONTH);
            int mDay = ca.get(Calendar.DAY_OF_MONTH);
            // Same formatting as the start picker, but the result goes to eTime, the end label and
            // the end underline.
            DatePickerDialog d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
                    String yearStr = String.valueOf(i);
                    String monthStr = String.valueOf(i2 + 1);
                    String dayStr = String.valueOf(i3);
                    if (i2 + 1 < 10) {
                        monthStr = "0" + monthStr;
                    }
                    if (i3 < 10) {
                        dayStr = "0" + dayStr;
                    }
                    eTime = yearStr + "-" + monthStr+ "-" + dayStr;

                    endTime.setText(eTime);
                    endTime.setTextColor(Color.parseColor("#bc9f75"));
                    endLine.setBackgroundColor(Color.parseColor("#bc9f75"));
                }
            }, mYear, mMonth, mDay);
            d.show();
        } else if (v == confirmTxt) {
            // A label whose text still equals one of these two literals counts as not picked; then
            // only the toast shows and the screen stays open.
            if (startTime.getText().equals("开始时间") || endTime.getText().equals("结束时间")) {
                toast("请设置好起始时间");

            }else {
                // The saved values are read from the labels, which hold the same yyyy-MM-dd
                // strings as sTime and eTime after a pick.
                PreferenceHelper.putString("start_time",startTime.getText().toString());
                PreferenceHelper.putString("end_time",endTime.getText().toString());
                finish();
            }


        } else if (v == cancleTxt) {
            // Cancel overwrites both keys with empty strings, so an earlier range is not left
            // behind.
            PreferenceHelper.putString("start_time","");
            PreferenceHelper.putString("end_time","");
            finish();

        }
    }
}
