/*
 * Hosts a calendar fragment where the user picks one or more dates, keeps the next button's label
 * and enabled state in step with how many dates are selected, and createEvent passes the selected
 * dates on to CreateCalEventActivity. The fragment's state is written in onSaveInstanceState and
 * read back in onCreate under the same key, so the two key strings must stay identical. A
 * successful CreateCalendarTask result closes the activity.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.CreateCalendarTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.mine.CustomCalFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SelectDateActivity extends BaseActivity {

    private Button nextBtn;
    private CustomCalFragment caldroidFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);
        setHeaderTitle("选择日期");
        nextBtn = (Button) findViewById(R.id.nextBtn);
        caldroidFragment = new CustomCalFragment();
        caldroidFragment.type = 1;
        // If Activity is created after rotation
        if (savedInstanceState != null) {
            // Rebuilds the fragment's selection and month from the bundle written by
            // onSaveInstanceState, using the same key string.
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        } else { // If activity is created from fresh
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based and the fragment's month argument is one-based, so
            // January gives 0 + 1 = 1.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);
            // The 5dp cell padding is converted to pixels for the current screen density.
            args.putInt("horizontal_cell_padding", CommonUtils.dip2px(this, 5));
            args.putBoolean("long_press_tip", false);
            args.putBoolean("select_all_tip", true);
            caldroidFragment.setArguments(args);
        }
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();
        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // Reads the fragment's whole current selection instead of the tapped date, so the
                // label counts every selected day; three selected days show (已选3天)下一步.
                ArrayList<Date> dates = caldroidFragment.getSelectedDates();
                // With nothing selected, the button is disabled and its plain label restored.
                if (dates.isEmpty()) {
                    nextBtn.setEnabled(false);
                    nextBtn.setText("下一步");
                } else {
                    nextBtn.setEnabled(true);
                    nextBtn.setText("(已选" + dates.size() + "天)下一步");
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                caldroidFragment.showSelectedTitle(month, year);
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }
        };
        caldroidFragment.setCaldroidListener(listener);
    }

    public void createEvent(View v) {
        Intent intent = new Intent(this, CreateCalEventActivity.class);
        // The ArrayList of Date is passed as a serializable extra.
        intent.putExtra("dateList", caldroidFragment.getSelectedDates());
        // Tells the next screen which page opened it.
        intent.putExtra("com.nu.extra.from.page", SelectDateActivity.class.getName());
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Guards against the fragment not having been created yet when state is saved.
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // Only an OK result of a CreateCalendarTask closes this screen; other tasks are left to
        // the base class.
        if (task instanceof CreateCalendarTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                finish();
            }
        }
    }

}
