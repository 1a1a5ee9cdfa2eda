/*
 * Lets the user type an account, echoes the typed text into a search row, and on tap sends a
 * FindUserTask whose result comes back through update. The task field holds the last search sent,
 * so update acts only on the result whose task id matches it. An empty result shows a modal
 * dialog, and a single match opens UserInfoActivity with that user as an extra.
 */
package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.FindUserTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;

import java.util.ArrayList;

public class FindUserActivity extends BaseActivity {
	private EditText account;
	private TextView findLabel;
	private View findUserArea;
	/**
	 * Replaced on every findUser call, so only the newest search's id is matched in update;
	 * results of earlier searches are ignored.
	 */
	private FindUserTask findUserTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_user);
		account = (EditText) findViewById(R.id.account);
		findLabel = (TextView) findViewById(R.id.findLabel);
		findUserArea = findViewById(R.id.findUserArea);
		account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Hiding the row on empty input keeps it from showing a blank label; otherwise the
				// label mirrors the whole current text.
				if (TextUtils.isEmpty(s)) {
					findUserArea.setVisibility(View.GONE);
				} else {
					findUserArea.setVisibility(View.VISIBLE);
					findLabel.setText(s);
				}
			}
		});
	}

	public void findUser(View v) {
		// The progress dialog opened here is closed by cancelPd in update, which runs for every
		// delivered task.
		showPd("正在查找");
		findUserTask = new FindUserTask(account.getText().toString());
		sendHttpTask(findUserTask);
	}

	public void cancel(View v) {
		finish();
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		// cancelPd runs before the id and result checks, so the progress dialog closes even when
		// the search failed or another task arrived.
		cancelPd();
		if (findUserTask != null
				&& findUserTask.getTaskId() == task.getTaskId()
				&& task.getResultCode() == HttpTask.ResultCode.OK) {
			ArrayList<User> userList = findUserTask.userList;
			// A null list and an empty list are both treated as account not found.
			if (null == userList || userList.isEmpty()) {
				confirmDialog = new ConfirmDialog(this,
						new ConfirmDialog.DialogListener() {

							@Override
							public void ok() {
								// Only the confirm button is set up, and outside touches don't
								// close the dialog, so ok is the way out; cancle stays empty.
								confirmDialog.dismiss();
							}

							@Override
							public void cancle() {
							}
						});
				confirmDialog.setMessage("该账号不存在，请重新输入正确的账号。");
				confirmDialog.setConfirm("确定");
				confirmDialog.setCanceledOnTouchOutside(false);
				confirmDialog.show();
			} else if (userList.size() <= 1) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("com.nu.extra.user", userList.get(0));
				startActivity(intent);
			}
		}
	}
}
