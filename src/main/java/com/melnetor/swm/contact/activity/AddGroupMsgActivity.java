/*
 * Collects a message for joining the group passed in the intent and submits it as an AddGroupTask.
 * The screen closes once the result arrives, whether the request succeeded or not.
 */
package com.melnetor.swm.contact.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.AddGroupTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.Group;

/**
 * 加群留言
 */
public class AddGroupMsgActivity extends BaseActivity {

	private EditText addGroupMsgEdit;

	private Group group;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = (Group)getIntent().getSerializableExtra("com.nu.extra.group");
		setContentView(R.layout.activity_add_group_msg);
		setHeaderTitle("加群请求");
		setRightBtnTxt("申请");
		// The apply button starts disabled, and the text watcher below re-enables it only while
		// the message is non-empty, so an empty message cannot be submitted.
		enableRightTxtBtn(false);

		addGroupMsgEdit = (EditText)findViewById(R.id.addGroupMsg);
		addGroupMsgEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				enableRightTxtBtn(s.length() > 0);
			}
		});
	}

	@Override
	public void rightTxtBtnClick(View v) {
		showPd("正在申请加入");
		sendHttpTask(new AddGroupTask(group,addGroupMsgEdit.getText().toString()));
	}

	@Override
	public void update(HttpTask task) {
		// Results of other task types are ignored here, and the progress dialog opened in
		// rightTxtBtnClick is dismissed only for this task.
		if (task instanceof AddGroupTask){
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK)
				toast("申请已发送成功");
			else
				toast(task.getErrorMsg());
			finish();
		}
	}
}
