/*
 * Chat-info screen for a one-to-one conversation, for the User passed in the "com.nu.extra.user"
 * extra. The do-not-disturb checkbox mirrors user.isDnd and writes each change through the user
 * DAO. complaint() forwards the same User to ComplaintActivity. clearMsg() asks for confirmation,
 * then deletes the stored chat messages and the recent-conversation entry for that user.
 */
package com.melnetor.swm.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.ComplaintActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;

public class SingleChatInfoActivity extends BaseActivity {
	private User user;
	/**
	 * Set to true only in clearMsg's confirm handler, after the user agrees to delete the history.
	 */
	private boolean isClean = false;
	private CheckBox dndCheckbox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_chat_info);
		setHeaderTitle(R.string.title_chat_info);
		dndCheckbox = (CheckBox) findViewById(R.id.dndChk);
		user = (User) getIntent().getSerializableExtra("com.nu.extra.user");
		if(user != null) {
			// The initial state is set before the listener is attached, so showing the saved value
			// does not trigger a DAO write.
			dndCheckbox.setChecked(user.isDnd);
		}
		dndCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				user.isDnd = isChecked;
				// Each toggle is saved right away, with no separate save step on leaving the
				// screen.
				DAOFactory.getInstance().getUserDAO().dndUser(user);	
			}
		});
	}

	public void complaint(View view){
		Intent intent = new Intent(this, ComplaintActivity.class);
		intent.putExtra("com.nu.extra.user", user);
		startActivity(intent);
	}
	
	public void clearMsg(View view) {
		// Deletion runs only from ok(); cancel just closes the dialog and leaves the stored
		// messages untouched.
		confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
			@Override
			public void ok() {
				confirmDialog.dismiss();
				isClean = true;
				//清除好友chatMsg消息
				DAOFactory.getInstance().getMsgDAO().delMsgBySrcId(user.userId, 1);
				//清除最近会话的消息
				DAOFactory.getInstance().getMsgDAO().delLastMessage(user.userId, 1);
			}
			
			@Override
			public void cancle() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setMessage("确定删除聊天记录吗？");
		confirmDialog.setConfirm("确定");
		confirmDialog.setCancle("取消");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}
}
