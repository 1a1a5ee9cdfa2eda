package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetDoctorWorkdayTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.mine.DoctorTimeCalFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.Locale;

/**
 * Read-only visiting schedule of the doctor "userid": the calendar marks the slots of each day, a
 * tapped day shows its slots and remark below.
 */
public class DoctorVisitorTimeDetailActivity extends BaseActivity {

	private DoctorTimeCalFragment calFragment;
	private TextView dayInfo;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_visitor_time_detail);
		setHeaderTitle("出诊时间");

		userId = getIntent().getIntExtra("userid", 0);
		dayInfo = (TextView) findViewById(R.id.doctorDayInfo);

		calFragment = new DoctorTimeCalFragment();
		calFragment.type = 1;
		calFragment.setArguments(DoctorVisitorTimeSetActivity.monthArgs(this));
		calFragment.setCaldroidListener(new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				showDay(CalendarHelper.convertDateToDateTime(date).format("YYYY-MM-DD"));
				// Nothing is picked here: the tap only shows the day.
				calFragment.getSelectedDates().clear();
				calFragment.refreshView();
			}

			@Override
			public void onChangeMonth(int month, int year) {
				calFragment.showSelectedTitle(month, year);
				sendHttpTask(new GetDoctorWorkdayTask(userId,
						String.format(Locale.getDefault(), "%04d-%02d-01", year, month)));
			}
		});
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.doctorCalendar, calFragment);
		t.commit();
	}

	private void showDay(String day) {
		JSONArray times = calFragment.doctorTimeArray;
		for (int i = 0; i < times.length(); i++) {
			JSONObject time = times.optJSONObject(i);
			if (time != null && day.equals(time.optString("day"))) {
				String slots = time.optString("time");
				StringBuilder sb = new StringBuilder(day).append("：");
				if (slots.contains("1")) {
					sb.append("上午 ");
				}
				if (slots.contains("2")) {
					sb.append("下午 ");
				}
				if (slots.contains("3")) {
					sb.append("晚上 ");
				}
				if (time.optString("remark").length() > 0) {
					sb.append("\n").append(time.optString("remark"));
				}
				dayInfo.setText(sb.toString());
				return;
			}
		}
		dayInfo.setText(day + "：不出诊");
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetDoctorWorkdayTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				calFragment.doctorTimeArray = ((GetDoctorWorkdayTask) task).doctorWorkdayArray;
				calFragment.refreshView();
			} else {
				toast(task.getErrorMsg());
			}
		}
	}
}
