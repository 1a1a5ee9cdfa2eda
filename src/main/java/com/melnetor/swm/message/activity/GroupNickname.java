/*
 * Edits the user's nickname within one group. The field starts with the group's stored nickname
 * or, failing that, the user's display name. Save sends a GroupSettingTask, and on success the
 * typed text goes back to the caller as the "nickname" result before the screen closes; Cancel
 * closes without a result.
 */
package com.melnetor.swm.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.GroupSettingTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.User;

public class GroupNickname extends BaseActivity implements TextWatcher
{
	private EditText	nickname;
	private Group		group;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_nickname);
		setLeftBtnTxt("取消");
		setRightBtnTxt("保存");
		setHeaderTitle("我在本群的昵称");
		group = (Group) getIntent().getSerializableExtra("com.nu.extra.group");

		nickname = (EditText) findViewById(R.id.nickname);
		nickname.addTextChangedListener(this);
		// Save starts disabled, and onTextChanged enables it once the text differs from the stored
		// nickname.
		enableRightTxtBtn(false);

		if (group != null)
		{
			if (TextUtils.isEmpty(group.mynick))
			{
				User u = CommonUtils.getSelfInfo();
				if (u != null)
					nickname.setText(u.getDisplayName());
			}
			else
				nickname.setText(group.mynick);
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (group == null)
			return;

		// setText in onCreate also lands here. When mynick is empty and the display name was
		// filled in, the text already differs, so Save is enabled from the start.
		if (!TextUtils.equals(group.mynick, s))
			enableRightTxtBtn(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps any options menu from showing.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	@Override
	public void rightTxtBtnClick(View v)
	{
		if (group == null)
			return;

		String nick = nickname.getText().toString();
		GroupSettingTask gst = new GroupSettingTask(group.groupId);
		gst.setNickname(nick);
		sendHttpTask(gst);
		// Disabled while the request is pending so a second tap sends nothing; update() enables it
		// again after a failure.
		enableRightTxtBtn(false);
	}

	@Override
	public void leftTxtBtnClick(View v)
	{
		finish();
	}

	@Override
	public void update(HttpTask task)
	{
		if (task instanceof GroupSettingTask)
		{
			GroupSettingTask gst = (GroupSettingTask) task;
			if (gst.getCode() == 0)
			{
				Intent data = new Intent();
				// The result is read from the field, not from the task, and the caller matches it
				// under request code 120.
				data.putExtra("nickname", nickname.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
			else
			{
				enableRightTxtBtn(true);
				toast("请求失败");
			}
		}
	}
}
