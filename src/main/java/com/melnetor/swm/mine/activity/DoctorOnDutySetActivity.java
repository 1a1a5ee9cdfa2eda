package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetDoctorWorkStateTask;

/**
 * 值班设置: the doctor switches between on duty (online 1) and off duty (online 0). The state is
 * kept as "true"/"false" under "isOutTime", which MineFragment shows.
 */
public class DoctorOnDutySetActivity extends BaseActivity {

	private RadioGroup stateGroup;
	private boolean onDuty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_on_duty_set);
		setHeaderTitle("值班设置");
		setRightBtnTxt("保存");

		stateGroup = (RadioGroup) findViewById(R.id.dutyStateGroup);
		stateGroup.check(PreferenceHelper.getString("isOutTime").equals("true") ? R.id.dutyOn : R.id.dutyOff);
	}

	@Override
	public void rightTxtBtnClick(View v) {
		onDuty = stateGroup.getCheckedRadioButtonId() == R.id.dutyOn;
		showPd("正在保存");
		sendHttpTask(new SetDoctorWorkStateTask(onDuty ? 1 : 0));
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof SetDoctorWorkStateTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				PreferenceHelper.putString("isOutTime", onDuty ? "true" : "false");
				toast("设置成功");
				finish();
			} else {
				toast(task.getErrorMsg());
			}
		}
	}
}
