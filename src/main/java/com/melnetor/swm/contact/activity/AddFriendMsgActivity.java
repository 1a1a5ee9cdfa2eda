/*
 * Lets the user write a verification message for a friend request to the user whose id arrives in
 * the intent, prefilled with a self-introduction. The right header button sends it as an
 * AddFriendTask, and update handles the reply.
 */
package com.melnetor.swm.contact.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.AddFriendTask;
import com.melnetor.swm.http.HttpTask;

/**
 * 加好友留言界面
 */
public class AddFriendMsgActivity extends BaseActivity {

	private EditText msgEdit;
	private int userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.SlideBottomAnimation);
		userid = getIntent().getIntExtra("com.nu.extra.userid", 0);
		String desc = getIntent().getStringExtra("com.nu.extra.desc");
		setContentView(R.layout.activity_add_friend_msg);
		setHeaderTitle("朋友验证");

		msgEdit = (EditText)findViewById(R.id.msg);
		// A non-empty description from the caller takes precedence; otherwise the user's own real
		// name fills the introduction.
		if (!TextUtils.isEmpty(desc))
			msgEdit.setText("我是"+desc);
		else
			msgEdit.setText("我是"+CommonUtils.getSelfInfo().realName);
		msgEdit.setSelection(msgEdit.getText().length());
		setLeftBtnTxt("取消");
		setRightBtnTxt("发送");
	}

	@Override
	public void leftTxtBtnClick(View v) {
		finish();
	}

	@Override
	public void rightTxtBtnClick(View v) {
		showPd("请求发送中");
		sendHttpTask(new AddFriendTask(userid, msgEdit.getText().toString()));
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		cancelPd();
		if (task instanceof AddFriendTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				toast("请求已发送");
				finish();
			} else {
				toast(task.getErrorMsg());
				// Besides success, result code 104 also closes the screen after its error message
				// is shown; other failures keep the screen open for another try.
				if (task.getResultCode().getCode() == 104)
					finish();
			}
		}
	}
}
