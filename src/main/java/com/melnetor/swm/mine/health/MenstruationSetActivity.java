/*
 * Lets the user pick a day on a month calendar and mark it as a period start or end with two
 * checkboxes. Each checkbox click sends a set-day task for the selected day. Each month change
 * fetches that month's records. update() stores the fetched JSON on the calendar fragment, redraws
 * it, and re-syncs the checkboxes. The shared fields clickedDate and curMonth link the calendar
 * listener, the click handlers and update(). A successful set task triggers a refetch of curMonth,
 * so the checkboxes end up matching the server's data.
 */
package com.melnetor.swm.mine.health;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.GetMenstruationByMonthTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetMenstruationDayDataTask;
import com.melnetor.swm.mine.MenstruationCalFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.daltenex.utils.DateUtils;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//经期设置
public class MenstruationSetActivity extends BaseActivity {
	private MenstruationCalFragment caldroidFragment;
    private CheckBox setMenstruationStart,setMenstruationEnd;
	private int userID;
    private LinearLayout showSwitchLayout,showHintLayout;
    private TextView detailShowTxt,backToTodayTxt;
    private TextView dateShow;
    /**
     * clickedDate is "" until a day is chosen, and the checkbox handlers refuse to send while it
     * is empty. curMonth stays null until onChangeMonth first runs; after that it holds year-MM,
     * such as year-07 for July.
     */
    private String clickedDate = "",curMonth;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menstruation_set);
        setRightBtnImg(R.drawable.ic_menstruation_set);
		// Defaults to 0 when the extra is missing. The same ID goes into every task and to the
		// basic-data screen.
		userID = getIntent().getIntExtra("com.nu.extra.id", 0);

		Calendar today = Calendar.getInstance();
		final int year = today.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, the same numbering the calendar
		// fragment and its listener use.
		final int month = today.get(Calendar.MONTH) + 1;
		final int day = today.get(Calendar.DAY_OF_MONTH);

        // Zero-padding makes todayDate yyyy-MM-dd. For example, month 3 and day 9 become "03" and
        // "09". That layout matches clickedDate, so the two strings can be compared directly.
        final String strMonth = (month < 10 ? "0" + month : String.valueOf(month));
        final String strDay = (day < 10 ? "0" + day : String.valueOf(day));
        final String todayDate = String.valueOf(year) + "-" + strMonth + "-" + strDay;

        showSwitchLayout = (LinearLayout)findViewById(R.id.show_switch_layout);
        showHintLayout = (LinearLayout)findViewById(R.id.not_show_switch_layout);
        setMenstruationStart = (CheckBox)findViewById(R.id.menstruation_start_checkbox);
        setMenstruationEnd = (CheckBox)findViewById(R.id.menstruation_end_checkbox);

        detailShowTxt = (TextView)findViewById(R.id.detail);
        backToTodayTxt = (TextView)findViewById(R.id.back_to_today);


        dateShow = (TextView)findViewById(R.id.date);
        detailShowTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MenstruationSetActivity.this,WebViewActivity.class);
                intent.putExtra("TITLE", "详细信息");
                intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl("https://api.health.example/signs/menstruation_explain"));
                startActivity(intent);
            }
        });
        backToTodayTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the selection removes the highlight from the previously tapped day.
                // clickedDate is then pointed at today without selecting today's cell.
                caldroidFragment.getSelectedDates().clear();
                caldroidFragment.moveToDate(new Date());
                dateShow.setText(String.valueOf(year) + "年" + strMonth + "月" + strDay + "日");
                clickedDate = todayDate;
                showSwitchLayout.setVisibility(View.VISIBLE);
                showHintLayout.setVisibility(View.GONE);
                // The type is read from whatever month data is loaded now. If today's month is
                // fetched later, update() re-syncs the boxes because clickedDate starts with
                // curMonth.
                String type = checkSelectDateType(clickedDate);
                // Type "1" checks only start, "2" only end, "3" both, and "0" or any other value
                // neither.
                switch (type){
                    case "0":
                        setMenstruationStart.setChecked(false);
                        setMenstruationEnd.setChecked(false);
                        break;
                    case "1":
                        setMenstruationStart.setChecked(true);
                        setMenstruationEnd.setChecked(false);
                        break;
                    case "2":
                        setMenstruationStart.setChecked(false);
                        setMenstruationEnd.setChecked(true);
                        break;
                    case "3":
                        setMenstruationStart.setChecked(true);
                        setMenstruationEnd.setChecked(true);
                        break;
                    default:
                        setMenstruationStart.setChecked(false);
                        setMenstruationEnd.setChecked(false);
                }
                caldroidFragment.refreshView();
            }
        });
        setMenstruationStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(clickedDate)){
                    toast("请先选择你要设置的日期");
                }else{
                    // When onClick runs, the CheckBox has already toggled, so isChecked() is the
                    // new state. The third argument picks the start box (1 here, 2 in the end
                    // handler). The fourth is 1 when the box is now checked and 2 when unchecked.
                    if(setMenstruationStart.isChecked()){
                        sendHttpTask(new SetMenstruationDayDataTask(userID, clickedDate, 1,1));
                    }else{
                        sendHttpTask(new SetMenstruationDayDataTask(userID, clickedDate, 1,2));
                    }
                }

            }
        });

        setMenstruationEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(clickedDate)){
                    toast("请先选择你要设置的日期");
                }else{
                    // Same scheme as the start box, with 2 as the third argument.
                    if (setMenstruationEnd.isChecked()){
                        sendHttpTask(new SetMenstruationDayDataTask(userID, clickedDate, 2,1));
                    }else{
                        sendHttpTask(new SetMenstruationDayDataTask(userID, clickedDate, 2,2));
                    }

                }
            }
        });



		/**
		 * Start processing logic for the Calendar
		 */
		caldroidFragment = new MenstruationCalFragment();
        caldroidFragment.type = 1;
		// On recreation, the calendar restores its saved state instead of taking fresh arguments
		// for the current month.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// The calendar takes a 1-based month, so the zero-based Calendar value is shifted here
			// as well.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			args.putInt("horizontal_cell_padding",
					CommonUtils.dip2px(this, 5));
			args.putBoolean("long_press_tip", false);
			args.putBoolean("select_all_tip", false);
			args.putBoolean("showNavigationArrows", true);
			caldroidFragment.setArguments(args);
		}

		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.calendar, caldroidFragment);
		t.commit();

		/**
		 * Setup listener
		 */
		final CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				ArrayList<DateTime> dates = caldroidFragment.getSelectedDates();
				if (dates.size() > 0) {
					// Only the first selected date is used. Its first ten characters give
					// yyyy-MM-dd, the same form as todayDate and the JSON "date" fields
					// checkSelectDateType compares against.
					clickedDate = dates.get(0).toString().substring(0, 10);
					dateShow.setText(dates.get(0).getYear() + "年" + dates.get(0).getMonth() + "月" + dates.get(0).getDay() + "日");
                    //验证点击的日期时候是否超前
                    if (DateUtils.getSpaceDays(clickedDate,todayDate) > 0){
                        // For a day after today the checkboxes are hidden and a hint is shown, so
                        // nothing can be sent for it. clickedDate is still updated.
                        showSwitchLayout.setVisibility(View.GONE);
                        showHintLayout.setVisibility(View.VISIBLE);
                    }else{
                        showSwitchLayout.setVisibility(View.VISIBLE);
                        showHintLayout.setVisibility(View.GONE);
                        String type = checkSelectDateType(clickedDate);
                        switch (type){
                            case "0":
                                setMenstruationStart.setChecked(false);
                                setMenstruationEnd.setChecked(false);
                                break;
                            case "1":
                                setMenstruationStart.setChecked(true);
                                setMenstruationEnd.setChecked(false);
                                break;
                            case "2":
                                setMenstruationStart.setChecked(false);
                                setMenstruationEnd.setChecked(true);
                                break;
                            case "3":
                                setMenstruationStart.setChecked(true);
                                setMenstruationEnd.setChecked(true);
                                break;
                            default:
                                setMenstruationStart.setChecked(false);
                                setMenstruationEnd.setChecked(false);
                        }
                    }
                    // Redraws the calendar so the new selection is shown whether or not the day is
                    // in the future.
                    caldroidFragment.refreshView();
				}
			}
			@Override
			public void onChangeMonth(int month, int year) {
				caldroidFragment.showSelectedTitle(month, year);
                // Stores the displayed month on the fragment so its own drawing logic can use it.
                caldroidFragment.month = month;

                // Padding single-digit months gives year-05 rather than year-5. curMonth is both
                // the fetch key and the prefix update() tests clickedDate against.
                if (month < 10){
                    curMonth = year + "-0" + month;
                }else{
                    curMonth = year + "-" + month;
                }

				setHeaderTitle(year + "年" + month + "月");
				// Every month change triggers a fetch, and update() handles the reply. Swiping
				// months therefore always reloads that month's records.
				sendHttpTask(new GetMenstruationByMonthTask(userID, curMonth));
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}
		};
		caldroidFragment.setCaldroidListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws with the data the fragment already holds each time the screen returns to the
		// foreground, for example after the basic-data screen closes. No refetch happens here.
		caldroidFragment.refreshView();
	}

	@Override
	public void rightBtnClick(View rightBtn) {
		// Opens the basic-data settings for the same user ID this screen was started with.
		super.rightBtnClick(rightBtn);
		Intent intent = new Intent();
		intent.setClass(this, MenstruationBasicDataSetActivity.class);
        intent.putExtra("com.nu.extra.id", userID);
		startActivity(intent);
	}

	@Override
	public void update(HttpTask httpTask) {
		super.update(httpTask);
        if (httpTask instanceof GetMenstruationByMonthTask){
            // checkSelectDateType reads these four values: the two single objects before the
            // month, the current month's array, and the next object. Copy them before refreshView
            // so the redraw uses the new data.
            caldroidFragment.lastObject = ((GetMenstruationByMonthTask) httpTask).lastObject;
            caldroidFragment.preObject = ((GetMenstruationByMonthTask) httpTask).preObject;
            caldroidFragment.curArray = ((GetMenstruationByMonthTask) httpTask).curArray;
            caldroidFragment.nextObject = ((GetMenstruationByMonthTask) httpTask).nextObject;
            caldroidFragment.refreshView();
            // Boxes are re-synced only when the selected day falls in the fetched month and the
            // checkboxes are visible. For example, clickedDate year-07-15 matches curMonth
            // year-07. A day in another month or in the future keeps its current box state.
            if (!TextUtils.isEmpty(clickedDate) && curMonth != null && clickedDate.startsWith(curMonth)
                    && showSwitchLayout.getVisibility() == View.VISIBLE){
                String type = checkSelectDateType(clickedDate);
                setMenstruationStart.setChecked(type.equals("1") || type.equals("3"));
                setMenstruationEnd.setChecked(type.equals("2") || type.equals("3"));
            }
        }else if(httpTask instanceof SetMenstruationDayDataTask){
            // On success the current month is fetched again, so the calendar and checkboxes
            // reflect what the server stored. On failure the server's error message is shown.
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK){
                sendHttpTask(new GetMenstruationByMonthTask(userID, curMonth));
            }else{
                toast(httpTask.getErrorMsg());
            }
        }
	}





        /**
         * Looks up the day's type in lastObject, preObject, curArray, then nextObject. A later
         * match overwrites an earlier one, so a nextObject match wins over the others.
         */
        private String checkSelectDateType(String clickedDate){
        String dateType = "";
        try {
            // An empty JSONObject prints as "{}", length 2, so this test skips objects with no
            // content before reading their "date" key.
            if (caldroidFragment.lastObject.toString().length() > 2 && clickedDate.equals(caldroidFragment.lastObject.getString("date"))){
                dateType = caldroidFragment.lastObject.getString("type");
            }

            if (caldroidFragment.preObject.toString().length()>2 && clickedDate.equals(caldroidFragment.preObject.getString("date"))){
                dateType = caldroidFragment.preObject.getString("type");
            }

            if (caldroidFragment.curArray.length() > 0){
                // The loop stops at the first array entry whose date matches. Any earlier
                // duplicates are ignored.
                for (int i =0 ; i < caldroidFragment.curArray.length() ; i++){
                    JSONObject tempObject = caldroidFragment.curArray.getJSONObject(i);
                    if (clickedDate.equals(tempObject.getString("date"))){
                        dateType = tempObject.getString("type");
                        break;
                    }
                }
            }
            if (caldroidFragment.nextObject.toString().length() > 2 && clickedDate.equals(caldroidFragment.nextObject.getString("date"))){
                dateType = caldroidFragment.nextObject.getString("type");
            }

        } catch (JSONException e) {
            // A JSONException, such as a missing "date" or "type" key, is logged. Whatever type
            // was found before it is still used.
            e.printStackTrace();
        }


        // An empty result becomes "0", so callers treat a day with no record as having neither box
        // checked.
        if (dateType.equals("")){
            return "0";
        }else{
            return dateType;
        }
    }
}
