/*
 * Shows a group passed in the intent (name, intro, avatar) and lets the user ask to join it
 * through AddGroupMsgActivity. If the group already exists in the local group table, it opens
 * GroupChatInfoActivity with that group's id and finishes itself. update handles AddGroupTask
 * results by closing the progress dialog, then finishing on success or toasting the error.
 */
package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.AddGroupTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.message.activity.GroupChatInfoActivity;
import com.melnetor.swm.model.Group;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class GroupInfoActivity extends BaseActivity {
	private Group group;
	private TextView groupName;
	private TextView groupDesc;
	private ImageView groupAvatar;
	/**
	 * Rounded corners of radius 10, cached on disk and in memory; static, so one instance is
	 * shared by every GroupInfoActivity.
	 */
	protected static DisplayImageOptions imgOpts = new DisplayImageOptions.Builder()
	.cacheOnDisc(true).cacheInMemory(true)
	.displayer(new RoundedBitmapDisplayer(10)).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = (Group) getIntent()
				.getSerializableExtra("com.nu.extra.group");
		if(group != null){
			// already a member: show the group's chat info instead
			Group local = DAOFactory.getInstance().getGroupDAO().getGroup(group.groupId);
			if(local != null){
				Intent intent = new Intent(this, GroupChatInfoActivity.class);
				intent.putExtra("com.nu.extra.groupid", local.groupId);
				startActivity(intent);
				// finish() does not return from onCreate, so the layout and data below are still
				// set up before this activity closes.
				finish();
			}
		}
		setContentView(R.layout.activity_group_info);
		setHeaderTitle(R.string.label_group_info);
		initViews();
		// refreshData writes into the views found by initViews, so this order is required.
		refreshData();
	}

	private void initViews() {
		groupName = (TextView) findViewById(R.id.groupName);
		groupDesc = (TextView) findViewById(R.id.groupDesc);
		groupAvatar = (ImageView) findViewById(R.id.groupAvatar);
	}

	public void addGroup(View v) {
		Intent intent = new Intent(this, AddGroupMsgActivity.class);
		// The same Group object is passed on to the join-request screen.
		intent.putExtra("com.nu.extra.group", group);
		startActivity(intent);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof AddGroupTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				finish();
			} else {
				toast(task.getErrorMsg());
			}
		}
	}

	private void refreshData() {
		if (group != null) {
			groupName.setText(group.groupName);
			groupDesc.setText(group.groupIntro);
			// The avatar is loaded only for a non-empty URL; otherwise the layout's own image
			// stays.
			if (!TextUtils.isEmpty(group.groupAvatar)) {
				DisplayImage(groupAvatar, group.groupAvatar);
			}
		}
	}
}
