package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.ChgPwdTask;
import com.melnetor.swm.http.HttpTask;

/**
 * 修改密码 with the old password and the new one twice (ChgPwdTask, which stores the new password
 * on success). Opened from SettingActivity and from AccountSecurityActivity.
 */
public class ChangePasswdActivity extends BaseActivity {

	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_passwd);
		setHeaderTitle("修改密码");
		setRightBtnTxt("完成");

		oldPwdEdit = (EditText) findViewById(R.id.oldPwd);
		newPwdEdit = (EditText) findViewById(R.id.newPwd);
		confirmPwdEdit = (EditText) findViewById(R.id.confirmPwd);
	}

	@Override
	public void rightTxtBtnClick(View v) {
		String oldPwd = oldPwdEdit.getText().toString();
		String newPwd = newPwdEdit.getText().toString();
		String confirmPwd = confirmPwdEdit.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			toast("请输入原密码");
			return;
		}
		if (TextUtils.isEmpty(newPwd)) {
			toast("请输入新密码");
			return;
		}
		if (!newPwd.equals(confirmPwd)) {
			toast("两次输入的新密码不一致");
			return;
		}
		showPd("正在提交");
		sendHttpTask(new ChgPwdTask(oldPwd, newPwd, confirmPwd));
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof ChgPwdTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				toast("密码修改成功");
				finish();
			} else {
				toast(task.getErrorMsg());
			}
		}
	}
}
