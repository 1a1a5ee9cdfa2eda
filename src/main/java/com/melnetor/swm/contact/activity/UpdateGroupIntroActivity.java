package com.melnetor.swm.contact.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateGroupTask;
import com.melnetor.swm.model.Group;

/**
 * 修改群介绍
 */
public class UpdateGroupIntroActivity extends BaseActivity {
	private EditText editText;
	private Group group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.group = (Group) getIntent().getSerializableExtra("com.nu.extra.group");
		setContentView(R.layout.activity_update_group_intro);
		setLeftBtnTxt("取消");
		setRightBtnTxt("保存");
		setHeaderTitle("群介绍");

		editText = (EditText) findViewById(R.id.group_intro_edit);
		editText.setText(group.groupIntro);
		editText.setSelection(editText.getText().length());
	}

	@Override
	public void leftTxtBtnClick(View view) {
		finish();
	}

	@Override
	public void rightTxtBtnClick(View view) {
		super.rightTxtBtnClick(view);
		showPd("正在保存");
		group.groupIntro = editText.getText().toString();
		sendHttpTask(new UpdateGroupTask(group));
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof UpdateGroupTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				finish();
			} else {
				toast(task.getErrorMsg());
			}
		}
	}
}
