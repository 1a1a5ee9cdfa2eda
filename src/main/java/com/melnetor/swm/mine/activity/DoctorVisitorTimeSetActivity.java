package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.GetDoctorWorkdayTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetDoctorWorkdayTask;
import com.melnetor.swm.mine.DoctorTimeCalFragment;
import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 设置出诊时间: the month calendar marks the doctor's visiting slots of each day (DoctorTimeCalFragment
 * type 1); the doctor taps days, ticks the slots (1 morning, 2 afternoon, 3 evening), writes a
 * remark and saves them with SetDoctorWorkdayTask.
 */
public class DoctorVisitorTimeSetActivity extends BaseActivity {

	private DoctorTimeCalFragment calFragment;
	private CheckBox slot1, slot2, slot3;
	private EditText remarkEdit;
	private String monthDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_visitor_time_set);
		setHeaderTitle("设置出诊时间");
		setRightBtnTxt("保存");

		slot1 = (CheckBox) findViewById(R.id.timeSlot1);
		slot2 = (CheckBox) findViewById(R.id.timeSlot2);
		slot3 = (CheckBox) findViewById(R.id.timeSlot3);
		remarkEdit = (EditText) findViewById(R.id.timeRemark);

		calFragment = new DoctorTimeCalFragment();
		calFragment.type = 1;
		calFragment.setArguments(monthArgs(this));
		calFragment.setCaldroidListener(new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
			}

			@Override
			public void onChangeMonth(int month, int year) {
				calFragment.showSelectedTitle(month, year);
				monthDate = String.format(Locale.getDefault(), "%04d-%02d-01", year, month);
				sendHttpTask(new GetDoctorWorkdayTask(CommonUtils.getSelfInfo().userId, monthDate));
			}
		});
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.doctorCalendar, calFragment);
		t.commit();
	}

	static Bundle monthArgs(BaseActivity activity) {
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);
		args.putInt("horizontal_cell_padding", CommonUtils.dip2px(activity, 5));
		args.putBoolean("long_press_tip", false);
		return args;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void rightTxtBtnClick(View v) {
		ArrayList<DateTime> selected = (ArrayList<DateTime>) calFragment.getSelectedDates();
		if (selected.isEmpty()) {
			toast("请选择日期");
			return;
		}
		ArrayList<String> dates = new ArrayList<String>();
		for (DateTime d : selected) {
			dates.add(d.format("YYYY-MM-DD"));
		}
		ArrayList<Integer> times = new ArrayList<Integer>();
		if (slot1.isChecked()) {
			times.add(1);
		}
		if (slot2.isChecked()) {
			times.add(2);
		}
		if (slot3.isChecked()) {
			times.add(3);
		}
		showPd("正在保存");
		sendHttpTask(new SetDoctorWorkdayTask(dates, times, remarkEdit.getText().toString()));
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetDoctorWorkdayTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				calFragment.doctorTimeArray = ((GetDoctorWorkdayTask) task).doctorWorkdayArray;
				calFragment.refreshView();
			}
		} else if (task instanceof SetDoctorWorkdayTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				toast("保存成功");
				calFragment.getSelectedDates().clear();
				sendHttpTask(new GetDoctorWorkdayTask(CommonUtils.getSelfInfo().userId, monthDate));
			} else {
				toast(task.getErrorMsg());
			}
		}
	}
}
