/*
 * Shows and edits a group's notice. The field starts disabled with the notice from the intent's
 * Group; GetGroupNoticeTask.syncGroupNotice either starts a refresh whose result arrives in
 * update, or returns false, and then the field is enabled at once. Saving sends
 * UpdateGroupNoticeTask with the current text: success toasts and finishes, failure toasts.
 */
package com.melnetor.swm.contact.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.GetGroupNoticeTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateGroupNoticeTask;
import com.melnetor.swm.model.Group;

public class GroupNoticeActivity extends BaseActivity {
	private Group group;
	private EditText mGroupNotice;
	/**
	 * True only when the stored user id equals the creator's id; it decides whether the field is
	 * enabled once the fetch result arrives.
	 */
	private boolean isOwner = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_notice);
		setHeaderTitle("群公告");
		setRightBtnTxt("保存");
		mGroupNotice = (EditText) findViewById(R.id.groupNotice);
		group = (Group) getIntent().getSerializableExtra("com.nu.extra.group");
		mGroupNotice.setEnabled(false);
		mGroupNotice.setText(group.notice);
		if(PreferenceHelper.getInt("com.veltefen.xuser.userid")==group.createUserId){
			isOwner=true;
		}
		// editable right away when no sync was started
		if(!GetGroupNoticeTask.syncGroupNotice(group.groupId,this)){
			// This path enables the field without checking isOwner.
			mGroupNotice.setEnabled(true);
		}
		mGroupNotice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	@Override
	public void update(HttpTask task) {
		if (task instanceof GetGroupNoticeTask) {
			GetGroupNoticeTask task1 = (GetGroupNoticeTask) task;
			if(isOwner){
				// Enabling happens before the code check, so the owner can edit even when the
				// fetch failed.
				mGroupNotice.setEnabled(true);
			}
			if(task1.getCode() != 0){
				toast("群公告获取失败");
				return;
			}
			// The group id check keeps a result for another group from overwriting this notice.
			if(group.groupId == task1.groupid){
				mGroupNotice.setText(task1.notice);
			}
		} else if (task instanceof UpdateGroupNoticeTask) {
			if(((UpdateGroupNoticeTask) task).getCode() == 0){
				toast("群公告更新成功");
				finish();
			} else {
				toast("群公告更新失败");
			}
		}
	}

	@Override
	public void rightTxtBtnClick(View v) {
		String notice = mGroupNotice.getText().toString();
		// Sent with whatever text is in the field; the save button is set for every user.
		sendHttpTask(new UpdateGroupNoticeTask(group.groupId, notice));
	}
	
	
}
