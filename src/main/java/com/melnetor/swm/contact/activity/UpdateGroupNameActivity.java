/*
 * Edits the name of the Group passed in through the intent. The save button is enabled whenever
 * the field is non-empty. Saving writes the text into group.groupName and sends UpdateGroupTask; a
 * successful reply closes the screen, and a failure shows the error message.
 */
package com.melnetor.swm.contact.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateGroupTask;
import com.melnetor.swm.model.Group;

/**
 * 修改群名称
 */
public class UpdateGroupNameActivity extends BaseActivity {
	private EditText editText;
	private Group group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.group = (Group) getIntent().getSerializableExtra("com.nu.extra.group");
		setContentView(R.layout.activity_update_group_name);
		setLeftBtnTxt("取消");
		setRightBtnTxt("保存");
		setHeaderTitle("群名称");

		editText = (EditText) findViewById(R.id.editText);
		editText.setText(group.groupName);
		editText.setSelection(editText.getText().length());
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				validation();
			}
		});
		validation();
	}

	@Override
	public void leftTxtBtnClick(View view) {
		finish();
	}

	@Override
	public void rightTxtBtnClick(View view) {
		super.rightTxtBtnClick(view);
		showPd("正在保存");
		// The name is set on the in-memory group before sending, so the task carries the new name.
		group.groupName = editText.getText().toString();
		sendHttpTask(new UpdateGroupTask(group));
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		// The progress dialog is closed for any reply, before the task type is checked.
		cancelPd();
		if (task instanceof UpdateGroupTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				finish();
			} else {
				toast(task.getErrorMsg());
			}
		}
	}

	private void validation() {
		enableRightTxtBtn(false);
		// Only empty text disables the button. An unchanged name, or one made only of spaces,
		// still enables save, since TextUtils.isEmpty checks only the length.
		if (TextUtils.isEmpty(editText.getText())) {
			return;
		}
		enableRightTxtBtn(true);
	}
}
