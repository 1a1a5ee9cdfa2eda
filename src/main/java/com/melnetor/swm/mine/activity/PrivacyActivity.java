package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetPrivacyTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetPrivacyTask;

/**
 * 隐私: whether others need the user's approval to add them as a friend ("addauth" 1/0), read with
 * GetPrivacyTask and changed with SetPrivacyTask.
 */
public class PrivacyActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private CompoundButton addAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		setHeaderTitle("隐私");

		addAuth = (CompoundButton) findViewById(R.id.privacyAddAuth);
		addAuth.setEnabled(false);
		sendHttpTask(new GetPrivacyTask());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		showPd("正在保存");
		sendHttpTask(new SetPrivacyTask("addauth", isChecked ? 1 : 0));
	}

	private void setChecked(boolean checked) {
		addAuth.setOnCheckedChangeListener(null);
		addAuth.setChecked(checked);
		addAuth.setOnCheckedChangeListener(this);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetPrivacyTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				setChecked(((GetPrivacyTask) task).privacy.optInt("addauth", 1) == 1);
				addAuth.setEnabled(true);
			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof SetPrivacyTask) {
			cancelPd();
			if (task.getResultCode() != HttpTask.ResultCode.OK) {
				// The switch goes back to what the server still has.
				setChecked(!addAuth.isChecked());
				toast(task.getErrorMsg());
			}
		}
	}
}
