package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MeetingRoomDAOImpl;
import com.melnetor.swm.http.GetUserInfoTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetHealthMeetingRoomForbidTask;
import com.melnetor.swm.http.SetHealthMeetingRoomGuestTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.model.MeetingRoom;
import com.melnetor.swm.model.User;

/**
 * A member's profile inside a meeting room ("com.nu.extra.groupid", "com.nu.extra.userid",
 * optional "com.nu.extra.user"). Anyone can start a chat with the member; the room's creator can
 * also mute or unmute him (SetHealthMeetingRoomForbidTask), make him a guest
 * (SetHealthMeetingRoomGuestTask, identity 2; no result is handed back) and, when this screen was
 * opened for a result, kick him: RESULT_OK with the User under "USER" (the caller removes him).
 */
public class HealthMeetingRoomUserInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String[] FORBID_NAMES = { "10分钟", "1小时", "12小时", "1天" };
	private static final int[] FORBID_SECONDS = { 600, 3600, 43200, 86400 };

	private MeetingRoomDAOImpl roomDao = DAOFactory.getInstance().getMeetingRoomDAO();
	private int roomId;
	private int userId;
	private User user;
	private ImageView avatar;
	private TextView userName;
	private TextView userIdTxt;
	private TextView intro;
	private Button btnSendMsg;
	private Button btnForbid;
	private Button btnKick;
	private Button btnGuest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_user_info);
		setHeaderTitle("详细资料");
		roomId = getIntent().getIntExtra("com.nu.extra.groupid", 0);
		userId = getIntent().getIntExtra("com.nu.extra.userid", 0);
		user = (User) getIntent().getSerializableExtra("com.nu.extra.user");

		avatar = (ImageView) findViewById(R.id.room_user_avatar);
		userName = (TextView) findViewById(R.id.room_user_name);
		userIdTxt = (TextView) findViewById(R.id.room_user_id);
		intro = (TextView) findViewById(R.id.room_user_intro);
		btnSendMsg = (Button) findViewById(R.id.room_user_send);
		btnForbid = (Button) findViewById(R.id.room_user_forbid);
		btnKick = (Button) findViewById(R.id.room_user_kick);
		btnGuest = (Button) findViewById(R.id.room_user_guest);
		btnSendMsg.setOnClickListener(this);
		btnForbid.setOnClickListener(this);
		btnKick.setOnClickListener(this);
		btnGuest.setOnClickListener(this);

		int myid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		MeetingRoom room = roomDao.getGroup(roomId);
		boolean isOwner = room != null && room.createUserId == myid && userId != myid;
		btnSendMsg.setVisibility(userId != myid ? View.VISIBLE : View.GONE);
		btnForbid.setVisibility(isOwner ? View.VISIBLE : View.GONE);
		btnGuest.setVisibility(isOwner ? View.VISIBLE : View.GONE);
		btnKick.setVisibility(isOwner && getCallingActivity() != null ? View.VISIBLE : View.GONE);
		showForbid();

		if (user == null) {
			user = DAOFactory.getInstance().getUserDAO().getUser(userId);
		}
		if (user == null) {
			user = new User();
			user.userId = userId;
		}
		refreshData();
		sendHttpTask(new GetUserInfoTask(user));
	}

	private void refreshData() {
		userName.setText(user.getDisplayName());
		userIdTxt.setText(String.valueOf(user.userId));
		intro.setText(user.intro);
		if (!TextUtils.isEmpty(user.avatar)) {
			DisplayImage(avatar, user.avatar);
		}
	}

	private void showForbid() {
		btnForbid.setText(roomDao.checkForbidUser(roomId, userId) ? "解除禁言" : "禁言");
	}

	@Override
	public void onClick(View v) {
		if (v == btnSendMsg) {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("com.nu.extra.user", user);
			intent.putExtra("com.nu.extra.sessionid", user.userId);
			intent.putExtra("com.nu.extra.msgcategory", 1);
			startActivity(intent);
		} else if (v == btnForbid) {
			if (roomDao.checkForbidUser(roomId, userId)) {
				// Duration 0 lifts the mute.
				sendForbid(0);
			} else {
				new AlertDialog.Builder(this).setTitle("禁言时长").setItems(FORBID_NAMES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendForbid(FORBID_SECONDS[which]);
					}
				}).create().show();
			}
		} else if (v == btnGuest) {
			showPd("请稍候");
			sendHttpTask(new SetHealthMeetingRoomGuestTask(roomId, userId, 2));
		} else if (v == btnKick) {
			Intent intent = new Intent();
			intent.putExtra("USER", user);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void sendForbid(int duration) {
		SetHealthMeetingRoomForbidTask task = new SetHealthMeetingRoomForbidTask(roomId);
		task.setUserId(userId);
		task.setDuration(duration);
		showPd("请稍候");
		sendHttpTask(task);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetUserInfoTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK && ((GetUserInfoTask) task).user.userId == userId) {
				user = ((GetUserInfoTask) task).user;
				refreshData();
			}
		} else if (task instanceof SetHealthMeetingRoomForbidTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				long toTime = ((SetHealthMeetingRoomForbidTask) task).toTime;
				if (toTime > 0) {
					roomDao.forbidUser(roomId, userId, toTime);
					toast("已禁言");
				} else {
					roomDao.unForbidUser(roomId, userId);
					toast("已解除禁言");
				}
				showForbid();
			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof SetHealthMeetingRoomGuestTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				toast("设置成功");
				btnGuest.setVisibility(View.GONE);
			} else {
				toast(task.getErrorMsg());
			}
		}
	}
}
