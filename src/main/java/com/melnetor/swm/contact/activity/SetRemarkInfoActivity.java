/*
 * Edits the remark (note name) of the User passed in through the intent. The save button is
 * enabled only while the text differs from the remark the screen opened with. Saving writes the
 * text into user.remark and sends SetRemarkTask; a successful reply closes the screen, and a
 * failure shows the server's error message.
 */
package com.melnetor.swm.contact.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetRemarkTask;
import com.melnetor.swm.model.User;

/**
 * 备注信息
 */
public class SetRemarkInfoActivity extends BaseActivity {
	private EditText editText;
	private User user;

	/**
	 * 旧的好友备注名称
	 */
	private String oldRemarkName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.user = (User) getIntent().getSerializableExtra("com.nu.extra.user");

		setContentView(R.layout.activity_update_username);
		setHeaderTitle("备注信息");
		setLeftBtnTxt("取消");
		setRightBtnTxt("保存");
		editText = (EditText) findViewById(R.id.editText);
		// A null remark is treated as an empty string, so an untouched empty field counts as
		// unchanged. Example: remark null and field "" gives a disabled save button.
		oldRemarkName = user.remark == null ? "" : user.remark;
		editText.setText(user.remark);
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
		showPd("正在保存");
		// The new text is put on the user before sending, so the task carries it; after a failed
		// save, the in-memory user still holds the new text.
		user.remark = editText.getText().toString();
		sendHttpTask(new SetRemarkTask(user));
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof SetRemarkTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				finish();
			} else {
				toast(task.getErrorMsg());
			}
		}
	}

	private void validation() {
		// The button is disabled first and enabled only if the text changed, so every edit
		// recomputes its state from scratch.
		enableRightTxtBtn(false);

		String tmpName = editText.getText().toString();
		// Exact comparison: adding only a trailing space counts as a change.
		if (tmpName.equals(oldRemarkName))
			return;

		enableRightTxtBtn(true);
	}
}
