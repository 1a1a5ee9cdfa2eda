/*
 * Shows one group's settings screen. It loads the group from the local database by the id passed
 * in the intent and fills the views from it. Switches write a change either straight to the local
 * database or through a GroupSettingTask, whose reply in update() is copied into the shared group
 * field and stored. Only the group's creator gets avatar, name and intro editing; the avatar runs
 * capture or gallery, then crop, then an UpdateGroupTask. Other actions open sibling screens with
 * the group as an extra, and the nickname screen reports back through onActivityResult.
 */
package com.melnetor.swm.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.ComplaintActivity;
import com.melnetor.swm.activity.CropImageActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.contact.activity.GroupMemberActivity;
import com.melnetor.swm.contact.activity.GroupNoticeActivity;
import com.melnetor.swm.contact.activity.GroupTwoDimenActivity;
import com.melnetor.swm.contact.activity.UpdateGroupIntroActivity;
import com.melnetor.swm.contact.activity.UpdateGroupNameActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.DelGroupTask;
import com.melnetor.swm.http.ExitGroupTask;
import com.melnetor.swm.http.GroupSettingTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateGroupTask;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;
import com.melnetor.swm.widget.SwitchButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class GroupChatInfoActivity extends ChooseImageActivity implements
		CompoundButton.OnCheckedChangeListener
{
	private TextView			groupId;
	private TextView			groupName;
	private TextView			groupDesc;
	private ImageView			groupAvatar;
	private SwitchButton		swStick;
	private SwitchButton		swSilence;
	private SwitchButton		swShowName;
	private Group				group;
	private Button				delBtn;
	/**
	 * True only after refreshData finds that the group's creator id equals the current user's id;
	 * it stays false when no group was loaded, so the edit handlers then do nothing.
	 */
	private boolean				isSelfCreate;
	private View				avatarArrow;
	private View				nameArrow;
	private TextView			myNick;
	private TextView			groupNotice;
	
	/**
	 * Shared image options: cached on disk and in memory, drawn with corners rounded to a radius
	 * of 10.
	 */
	protected static DisplayImageOptions	imgOpts	= new DisplayImageOptions.Builder()
														.cacheOnDisc(true)
														.cacheInMemory(true)
														.displayer(new RoundedBitmapDisplayer(
																10))
														.build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing extra yields 0, which is still passed to getGroup; initViews, refreshData,
		// changeNickname and onCheckedChanged check for a null group before reading it.
		int groupId = getIntent().getIntExtra("com.nu.extra.groupid", 0);
		group = DAOFactory.getInstance().getGroupDAO()
				.getGroup(groupId);
		setContentView(R.layout.activity_group_chat_info);
		setHeaderTitle(R.string.label_group_info);
		// setContentView must run before initViews so findViewById finds the views, and group must
		// already be loaded because initViews reads it for the member count; refreshData then
		// writes into those views.
		initViews();
		refreshData();
	}
	
	private void initViews()
	{
		groupId = (TextView) findViewById(R.id.groupId);
		groupName = (TextView) findViewById(R.id.groupName);
		groupDesc = (TextView) findViewById(R.id.groupDesc);
		groupAvatar = (ImageView) findViewById(R.id.groupAvatar);
		delBtn = (Button) findViewById(R.id.delBtn);
		avatarArrow = findViewById(R.id.avatarArrow);
		nameArrow = findViewById(R.id.nameArrow);
		swStick = (SwitchButton) findViewById(R.id.swStick);
		swSilence = (SwitchButton) findViewById(R.id.swSilence);
		swShowName = (SwitchButton) findViewById(R.id.swShowName);
		myNick = (TextView) findViewById(R.id.myNick);
		
		// All three switches share this activity as listener, and onCheckedChanged tells them
		// apart by identity.
		swStick.setOnCheckedChangeListener(this);
		swSilence.setOnCheckedChangeListener(this);
		swShowName.setOnCheckedChangeListener(this);
		
		if (group != null)
		{
			int usrcount = DAOFactory.getInstance().getGroupDAO()
					.getGroupUserCount(group.groupId);
			// With zero members the label keeps its layout text; otherwise a count of 12 gives
			// "群成员(12)".
			if (usrcount > 0)
				((TextView) findViewById(R.id.lbUsers)).setText("群成员("
						+ usrcount + ")");
		}
	}
	
	public void complaint(View v)
	{
		Intent intent = new Intent(this, ComplaintActivity.class);
		intent.putExtra("com.nu.extra.group", group);
		startActivity(intent);
	}
	
	public void clearMsg(View v)
	{
		// The dialog is kept in the inherited confirmDialog field so the anonymous listener can
		// dismiss it; outside touches are turned off below, so only the two buttons close it.
		confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener()
		{
			
			@Override
			public void ok()
			{
				confirmDialog.dismiss();
				// 2 = group message type
				DAOFactory.getInstance()
						.getMsgDAO()
						.delMsgBySrcId(group.groupId, 2);
				// After the group's stored messages are deleted, the separate last-message entry
				// for the group is removed as well.
				DAOFactory.getInstance()
						.getMsgDAO()
						.delLastMessage(group.groupId, 2);
			}
			
			@Override
			public void cancle()
			{
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setMessage("确定删除聊天记录吗？");
		confirmDialog.setConfirm("确定");
		confirmDialog.setCancle("取消");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}
	
	public void groupMember(View v)
	{
		Intent intent = new Intent(this, GroupMemberActivity.class);
		intent.putExtra("com.nu.extra.group", group);
		startActivity(intent);
	}
	
	public void avatarClick(View v)
	{
		//在这里显示的是创建群的人，看是否是自己创建的，自己创建的，可以修改资料，不是自己创建的，只能查看
		if (isSelfCreate)
		{
			getImage(v);
		}
		
	}
	
	public void updateGroupName(View v)
	{
		//在这里显示的是创建群的人，看是否是自己创建的，自己创建的，可以修改资料，不是自己创建的，只能查看
		if (isSelfCreate)
		{
			Intent intent = new Intent(this, UpdateGroupNameActivity.class);
			intent.putExtra("com.nu.extra.group", group);
			startActivity(intent);
		}
		
	}
	
	public void groupNotice(View v)
	{
		Intent intent = new Intent(this, GroupNoticeActivity.class);
		intent.putExtra("com.nu.extra.group", group);
		startActivity(intent);
	}
	
	public void updateGroupIntro(View v)
	{
		//在这里显示的是创建群的人，看是否是自己创建的，自己创建的，可以修改资料，不是自己创建的，只能查看
		if (isSelfCreate)
		{
			Intent intent = new Intent(this, UpdateGroupIntroActivity.class);
			intent.putExtra("com.nu.extra.group", group);
			startActivity(intent);
		}
		
	}
	
	public void twoDimenClick(View v)
	{
		Intent intent = new Intent(this, GroupTwoDimenActivity.class);
		intent.putExtra("com.nu.extra.group", group);
		startActivity(intent);
	}
	
	public void delGroup(View v)
	{
		// A non-creator can only leave and a creator dissolves. Both paths confirm first and show
		// a progress dialog, and update() closes it and finishes the screen on success.
		if (group.createUserId != CommonUtils.getSelfInfo().userId)
		{//exit group
			confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener()
			{
				
				@Override
				public void ok()
				{
					confirmDialog.dismiss();
					showPd("正在退出");
					HttpTask task = new ExitGroupTask(group);
					sendHttpTask(task);
				}
				
				@Override
				public void cancle()
				{
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setMessage("确定退出该群？");
			confirmDialog.setConfirm("确定");
			confirmDialog.setCancle("取消");
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.show();
		}
		else
		{//del group
			confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener()
			{
				
				@Override
				public void ok()
				{
					confirmDialog.dismiss();
					showPd("正在解散");
					HttpTask task = new DelGroupTask(group);
					sendHttpTask(task);
				}
				
				@Override
				public void cancle()
				{
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setMessage("确定解散该群？");
			confirmDialog.setConfirm("确定");
			confirmDialog.setCancle("取消");
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.show();
		}
		
	}
	
	public void changeNickname(View v)
	{
		if (group == null)
		{
			return;
		}
		// Request code 120 is matched in onActivityResult to pick up the saved nickname.
		Intent intent = new Intent(this, GroupNickname.class);
		intent.putExtra("com.nu.extra.group", group);
		startActivityForResult(intent, 120);
	}
	
	/**
	 * Copies group into the views. It runs again after a successful UpdateGroupTask, and after a
	 * failed GroupSettingTask to put the switches back to the stored values.
	 */
	private void refreshData()
	{
		if (group != null)
		{
			groupId.setText(String.valueOf(group.groupId));
			groupName.setText(group.groupName);
			groupDesc.setText(group.groupIntro);
			
			// setChecked fires onCheckedChanged, which returns at once because the switch now
			// matches the group field, so refreshing never sends a request.
			swStick.setChecked(group.stick);
			swSilence.setChecked(group.silence);
			swShowName.setChecked(group.show_name);
			// With no per-group nickname, the current user's display name is shown instead.
			if (!TextUtils.isEmpty(group.mynick))
			{
				myNick.setText(group.mynick);
			}
			else
			{
				User self = CommonUtils.getSelfInfo();
				if (self != null)
					myNick.setText(self.getDisplayName());
			}
			
			if (!TextUtils.isEmpty(group.groupAvatar))
			{
				DisplayImage(groupAvatar, group.groupAvatar);
			}
			if (group.createUserId == CommonUtils
					.getSelfInfo().userId)
			{
				isSelfCreate = true;
				delBtn.setText("解散该群");
			}
			else
			{
				isSelfCreate = false;
				// Non-creators lose the arrow hints and the intro's compound drawables, so nothing
				// suggests these fields can be edited; the button label also switches from
				// dissolve to leave.
				avatarArrow.setVisibility(View.INVISIBLE);
				nameArrow.setVisibility(View.INVISIBLE);
				groupDesc.setCompoundDrawables(null, null, null, null);
				delBtn.setText("退出该群");
			}
		}
		
	}
	
	@Override
	protected void handleCaptureResult(int resultCode, Intent intent)
	{
		super.handleCaptureResult(resultCode, intent);
		// A cancelled capture stops here; otherwise the picture at the inherited mCurrentPhotoPath
		// goes to the crop screen.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		toCropImage();
		
	}
	
	@Override
	protected void handleGalleryResult(int resultCode, Intent intent)
	{
		super.handleGalleryResult(resultCode, intent);
		// Same as a capture: a cancelled gallery pick stops, otherwise cropping follows.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		toCropImage();
	}
	
	private void toCropImage()
	{
		Intent intent = new Intent(GroupChatInfoActivity.this,
				CropImageActivity.class);
		intent.putExtra("filePath", mCurrentPhotoPath);
		// Request code 103 is matched in onActivityResult.
		startActivityForResult(intent, 103);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A crop result carries the new avatar under "thUrl". It is shown at once and sent to the
		// server, and a successful UpdateGroupTask later replaces group with the task's copy.
		if (requestCode == 103
				&& resultCode == RESULT_OK)
		{
			String thfilePath = data.getStringExtra("thUrl");
			group.groupAvatar = thfilePath;
			DisplayImage(groupAvatar, group.groupAvatar);
			UpdateGroupTask task = new UpdateGroupTask(group);
			sendHttpTask(task);
		}
		else if (requestCode == 120 && resultCode == RESULT_OK)
		{
			// The nickname screen already updated the server, so only the view, the in-memory
			// group and the local row change here.
			String nickname = data.getStringExtra("nickname");
			myNick.setText(nickname);
			group.mynick = nickname;
			DAOFactory.getInstance().getGroupDAO()
					.updateParams(group.groupId, null, null, null, nickname);
		}
		
	}
	
	@Override
	public void update(HttpTask task)
	{
		super.update(task);
		if (task instanceof UpdateGroupTask)
		{
			if (task.getResultCode() == HttpTask.ResultCode.OK)
			{
				// The task's group becomes the screen's group, so refreshData shows what the
				// server accepted.
				group = ((UpdateGroupTask) task).group;
				refreshData();
			}
		}
		else if (task instanceof DelGroupTask || task instanceof ExitGroupTask)
		{
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK)
			{
				finish();
			}
			else
			{
				toast(task.getErrorMsg());
			}
		}
		else if (task instanceof GroupSettingTask)
		{
			GroupSettingTask gst = (GroupSettingTask) task;
			cancelPd();
			// Code 0 means the setting was accepted. A silence or showName of 0 or 1 sets the
			// flag, any other value leaves it as it was, and a null nickname keeps the current
			// one; the merged values are then written to the local row.
			if (gst.getCode() == 0)
			{
				if (gst.silence == 0)
					group.silence = false;
				else if (gst.silence == 1)
					group.silence = true;
				
				if (gst.showName == 0)
					group.show_name = false;
				else if (gst.showName == 1)
					group.show_name = true;
				
				if (gst.nickname != null)
					group.mynick = gst.nickname;
				
				DAOFactory.getInstance().getGroupDAO()
						.updateParams(group.groupId, group.silence, null,
								group.show_name, gst.nickname);
			}
			else
			{
				// The switch has already moved, so refreshData resets it from the unchanged group;
				// the listener then sees no difference and sends nothing.
				toast("请求失败");
				refreshData();
			}
		}
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton v, boolean on)
	{
		// Each branch returns when the switch already matches the group field, which filters out
		// the setChecked calls made by refreshData.
		if (group == null)
			return;
		if (v == swStick)
		{
			if (group.stick == on)
				return;
			
			// The stick setting is stored only locally, with no server request.
			group.stick = on;
			DAOFactory.getInstance().getGroupDAO()
					.updateParams(group.groupId, null, group.stick, null, null);
		}
		else if (v == swSilence)
		{
			if (group.silence == on)
				return;
			
			// Silence and show-name go to the server, and group stays unchanged until update()
			// gets code 0.
			GroupSettingTask gst = new GroupSettingTask(group.groupId);
			gst.setSilence(on);
			sendHttpTask(gst);
		}
		else if (v == swShowName)
		{
			if (group.show_name == on)
				return;
			GroupSettingTask gst = new GroupSettingTask(group.groupId);
			gst.setShowName(on);
			sendHttpTask(gst);
		}
		
	}
}
