package com.melnetor.swm.mine.health;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetHealthDiaryPrivacyTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetHealthDiaryPrivacyTask;
import com.melnetor.swm.utils.ConfirmDialog;

/**
 * Lets the user choose whether health diary entries are visible to friends, loading the current
 * setting from the server on open.
 */
public class HealthDiaryPrivacySetActivity extends BaseActivity
{
	private CheckBox friendCheckBox;
	private boolean friendOpen;	//服务器上的状态（读到或已发送保存的）

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_diary_privacy);
		setHeaderTitle("隐私设置");

		friendCheckBox = (CheckBox) findViewById(R.id.openToFriendChk);
		friendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// A change to the server's state comes from the code (the server reply, declining)
				// and neither prompts nor sends. Turning the box on asks for consent; turning it
				// off saves the closed state with value "0".
				if(isChecked == friendOpen)
				{
					return;
				}
				if(isChecked)
				{
					confirmDialog = new ConfirmDialog(HealthDiaryPrivacySetActivity.this, new ConfirmDialog.DialogListener()
					{
						@Override
						public void ok()
						{
							confirmDialog.dismiss();
							// Consent given: saves the open-to-friends state with value "1".
							friendOpen = true;
							sendHttpTask(new SetHealthDiaryPrivacyTask("0","1"));
						}
						
						@Override
						public void cancle()
						{
							confirmDialog.dismiss();
							// Declining reverts the box, so the screen never shows a state the
							// server has not saved.
							friendCheckBox.setChecked(false);//恢复初始状态
						}
					});
					
					confirmDialog.setMessage("你填写的健康日记内容将向你的好友开放，是否同意？");
					confirmDialog.setConfirm("同意");
					confirmDialog.setCancle("拒绝");
					confirmDialog.setCanceledOnTouchOutside(false);
					confirmDialog.show();
				}
				else
				{
					friendOpen = false;
					sendHttpTask(new SetHealthDiaryPrivacyTask("0","0"));
				}
			}
		});
		
		sendHttpTask(new GetHealthDiaryPrivacyTask());
	}
	
	@Override
	public void update(HttpTask task)
	{
		super.update(task);
		
		if(task instanceof GetHealthDiaryPrivacyTask && task.getResultCode() == HttpTask.ResultCode.OK)
		{
			GetHealthDiaryPrivacyTask getHealthDiaryPrivacyTask = (GetHealthDiaryPrivacyTask) task;
			
			// The server state is "0" (closed) or "1" (open); any other value leaves the box
			// unchanged. friendOpen is set first, so this asks for no consent and sends nothing.
			if(getHealthDiaryPrivacyTask.friendState.equals("0"))		//不开放
			{
				friendOpen = false;
				friendCheckBox.setChecked(false);
			}
			else if(getHealthDiaryPrivacyTask.friendState.equals("1"))		//开放
			{
				friendOpen = true;
				friendCheckBox.setChecked(true);
			}
		}
		else if(task instanceof SetHealthDiaryPrivacyTask && task.getResultCode() != HttpTask.ResultCode.OK)
		{
			// Not saved: the box goes back to the state the server still has.
			friendOpen = !friendOpen;
			friendCheckBox.setChecked(friendOpen);
		}
	}
}
