/*
 * Shows the settings screen for one contact, passed in as a serialized User extra, and handles its
 * actions: blacklisting, recommending the contact to others, editing the remark, filing a
 * complaint and deleting the friend. The blacklist and delete actions start HTTP tasks through
 * sendHttpTask, and their results come back to update, which dispatches on the task type.
 * Blacklist changes are applied to user.inBlack before the request and flipped back in update if
 * it fails. Deletion and remark changes only reach the local database or screen once update sees
 * an OK result.
 */
package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.ComplaintActivity;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.http.BlackOptTask;
import com.melnetor.swm.http.DelFriendTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.http.SendMsgTask;
import com.melnetor.swm.http.SetRemarkTask;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.MsgFactory;
import com.melnetor.swm.model.MsgVCard;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;

import java.util.ArrayList;

/**
 * 联系人个人信息设置
 */
public class UserInfoSettingActivity extends BaseActivity {

	/**
	 * Set once from the intent in onCreate and replaced by the task's user after a successful
	 * remark change.
	 */
	private User user;
	private CheckBox blackChk;
	private TextView remarkName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_setting);
		setHeaderTitle("资料设置");
		user = (User) getIntent().getSerializableExtra("com.nu.extra.user");
		blackChk = (CheckBox) findViewById(R.id.blackChk);
		remarkName = (TextView) findViewById(R.id.remarkName);

		// Only the checkbox setup is guarded here; refreshData below still reads user.remark
		// without a check.
		if (user != null) {
			blackChk.setChecked(user.inBlack);
		}
		blackChk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs the checkbox has already toggled, so checked means the
				// user asked to add, and unchecked with inBlack set means the user asked to
				// remove.
				if (blackChk.isChecked()) {
					showBlackConfirm();
				} else if (user.inBlack) {
					removeUserFromBlack();
				}
			}
		});
		refreshData();
	}

	private void refreshData() {
		// Only the remark is shown, so this is the sole refresh needed after SetRemarkTask
		// succeeds.
		remarkName.setText(user.remark);
	}

	private void showBlackConfirm() {
		confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
			public void ok() {
				confirmDialog.dismiss();
				addUser2Black();
			}

			// The click already ticked the box, so cancelling has to untick it to match
			// user.inBlack, which is still false.
			public void cancle() {
				confirmDialog.dismiss();
				blackChk.setChecked(false);
			}
		});
		confirmDialog.setMessage("确定加入黑名单？");
		confirmDialog.setConfirm("确定");
		confirmDialog.setCancle("取消");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	private void addUser2Black() {
		showPd("正在加入黑名单");
		// The flag is set before the request; if the task fails, update flips it back along with
		// the checkbox.
		user.inBlack = true;
		sendHttpTask(new BlackOptTask(user));
	}

	private void removeUserFromBlack() {
		showPd("正在移除黑名单");
		user.inBlack = false;
		sendHttpTask(new BlackOptTask(user));
	}

	/**
	 * 发送给好友
	 */
	public void sendToFriend(View view) {
		Intent intent = new Intent(this, SelectContactActivity.class);
		// The filter and the listener are set statically on SelectContactActivity, so the listener
		// is registered right after startActivity rather than passed in the intent.
		SelectContactActivity.filter(true, false);
		startActivity(intent);
		SelectContactActivity.setListener(
				0,
				new SelectContactActivity.SelectContactListener() {
					public boolean onOK(final SelectContactActivity activity,
							final ArrayList<ContactInfo> contacts) {
						confirmDialog = new ConfirmDialog(
								UserInfoSettingActivity.this,
								new ConfirmDialog.DialogListener() {
									@Override
									public void ok() {
										confirmDialog.dismiss();
										MsgDAOImpl msgDao = DAOFactory
												.getInstance().getMsgDAO();
										int userId = PreferenceHelper
												.getInt("com.veltefen.xuser.userid");
										for (ContactInfo info : contacts) {
											// The lookup uses the id of the contact shown on this
											// screen, not info.id, so every recipient gets the
											// same card; if that user is not in the local store,
											// every contact is skipped but the success toast still
											// shows.
											User user = DAOFactory
													.getInstance()
													.getUserDAO()
													.getUser(
															UserInfoSettingActivity.this.user.userId);
											if (user == null)
												continue;
											MsgVCard msg = (MsgVCard) MsgFactory
													.newMsg(1, 7);
											msg.setDstId(info.id);
											msg.flags = 0;
											msg.status = 0;
											msg.createTime = System
													.currentTimeMillis();
											msg.createId = userId;
											msg.createType = 1;
											msg.srcType = 1;
											msg.srcId = userId;
											msg.msgCategory = 1;
											msg.setUser(user);
											// The message is saved locally before it is queued, so
											// the local record exists whatever the send result is.
											msgDao.save(msg);
											HttpTaskQueue.getInstance().addTask(
													new SendMsgTask(msg));
										}
										toast("发送成功");
										activity.finish();
									}

									@Override
									public void cancle() {
										confirmDialog.dismiss();
									}
								});
						confirmDialog.setMessage("确定推荐？");
						confirmDialog.setConfirm("确定");
						confirmDialog.setCancle("取消");
						confirmDialog.setCanceledOnTouchOutside(false);
						confirmDialog.show();
						// Returns true once the confirm dialog is shown; the chooser itself is
						// finished only from the dialog's ok handler.
						return true;
					}

					@Override
					public boolean onCancel(SelectContactActivity activity) {
						return false;
					}
				});
	}

	/**
	 * 设置备注
	 */
	public void setRemark(View view) {
		Intent intent = new Intent(this, SetRemarkInfoActivity.class);
		intent.putExtra("com.nu.extra.user", user);
		startActivity(intent);
	}

	/**
	 * 投诉
	 */
	public void complaint(View view) {
		Intent intent = new Intent(this, ComplaintActivity.class);
		intent.putExtra("com.nu.extra.user", user);
		startActivity(intent);
	}

	/**
	 * 删除联系人
	 */
	public void delUser(View view) {
		confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
			@Override
			public void ok() {
				confirmDialog.dismiss();
				showPd("正在处理");
				// The deleted id travels with the task, and update reads it back through getUserId
				// to clear local data.
				sendHttpTask(new DelFriendTask(user.userId, 1));
			}

			@Override
			public void cancle() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setMessage("将联系人“" + user.realName
				+ "”删除,同时删除与该联系人的聊天记录");
		confirmDialog.setConfirm("确定");
		confirmDialog.setCancle("取消");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	@Override
	public void update(HttpTask argTask) {
		super.update(argTask);
		if (argTask instanceof DelFriendTask) {
			cancelPd();
			if (argTask.getResultCode() == HttpTask.ResultCode.OK) {
				toast("删除成功");
				// finish is called first, but the local cleanup below still runs in this same
				// call: the user is marked as not a friend, and their messages and last-message
				// entry are removed.
				finish();
				DelFriendTask task = (DelFriendTask) argTask;
				DAOFactory.getInstance().getUserDAO()
						.setIsFriend(task.getUserId(), 0);
				DAOFactory.getInstance().getMsgDAO()
						.delMsgBySrcId(task.getUserId(), 1);
				DAOFactory.getInstance().getMsgDAO()
						.delLastMessage(task.getUserId(), 1);
			} else {
				toast(argTask.getErrorMsg());
			}
		} else if (argTask instanceof BlackOptTask) {
			cancelPd();
			if (argTask.getResultCode() != HttpTask.ResultCode.OK) {
				// Undoes the optimistic change, for example a failed add: inBlack goes from true
				// back to false and the box is unticked.
				blackChk.setChecked(!user.inBlack);
				user.inBlack = !user.inBlack;
			}
		} else if (argTask instanceof SetRemarkTask) {
			if (argTask.getResultCode() == HttpTask.ResultCode.OK) {
				SetRemarkTask sTask = (SetRemarkTask) argTask;
				this.user = sTask.user;
				refreshData();
			}
		}
	}
}
