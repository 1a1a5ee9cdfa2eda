package com.melnetor.swm.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melnetor.swm.R;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.GroupDAOImpl;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomChatActivity;
import com.melnetor.swm.http.GetGroupUsersTask;
import com.melnetor.swm.http.GetGroupsTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.MeetingRoom;

/**
 * One-to-one chat (category 1) and ordinary group chat (category 2). The chat itself is the
 * meeting-room chat screen's; an ordinary group is handed to it as a room with the group's fields
 * (no guests, no room-wide mute), and this screen adds what differs for groups: the group comes
 * from GroupDAOImpl (or GetGroupsTask when it is not stored yet), the title shows the member
 * count, the info button opens GroupChatInfoActivity, and there are no meeting files.
 */
public class ChatActivity extends HealthMeetingRoomChatActivity {
	private GroupDAOImpl groupDao = DAOFactory.getInstance().getGroupDAO();
	private Group group;
	private int groupId;
	private boolean waitGroup = false;

	{
		// The plus panel without "会议文件"; onItemClick moves the later items up one place.
		chatAddImgResIdsUser = new int[] { R.drawable.ic_chat_add_image, R.drawable.ic_chat_add_camera, R.drawable.ic_chat_add_vcard,
				R.drawable.ic_chat_add_favorite, R.drawable.ic_chat_add_my_file };
		chatAddTextsUser = new String[] { "照片", "拍摄", "名片", "收藏", "我的文件" };
		chatAddImgResIdsDoct = new int[] { R.drawable.ic_chat_add_image, R.drawable.ic_chat_add_camera, R.drawable.ic_chat_add_vcard,
				R.drawable.ic_chat_add_favorite, R.drawable.ic_chat_add_my_file, R.drawable.ic_chat_add_quickreply, R.drawable.ic_chat_add_docs };
		chatAddTextsDoct = new String[] { "照片", "拍摄", "名片", "收藏", "我的文件", "快捷回复", "资料" };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		int category = it.getIntExtra("com.nu.extra.msgcategory", 0);
		MsgDAOImpl.LastMsg msg = (MsgDAOImpl.LastMsg)it.getSerializableExtra("com.veltefen.extra.msg");
		if (msg != null) {
			category = msg.type;
		}
		group = (Group)it.getSerializableExtra("com.nu.extra.group");
		if (group == null && category == 2) {
			groupId = it.getIntExtra("com.nu.extra.sessionid", 0);
			group = groupDao.getGroup(groupId);
			if (group == null) {
				// A session that is a meeting room, not a group, opens in the room's chat screen.
				MeetingRoom meetingRoom = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(groupId);
				if (meetingRoom != null) {
					it.setClass(this, HealthMeetingRoomChatActivity.class);
					it.putExtra("com.nu.extra.room", meetingRoom);
					super.onCreate(savedInstanceState);
					startActivity(it);
					finish();
					return;
				}
				// Not stored yet: the chat opens on the id alone and the group is fetched.
				MeetingRoom placeholder = new MeetingRoom();
				placeholder.groupId = groupId;
				it.putExtra("com.nu.extra.room", placeholder);
				waitGroup = true;
			}
		}
		if (group != null) {
			groupId = group.groupId;
			it.putExtra("com.nu.extra.room", toRoom(group));
		}
		super.onCreate(savedInstanceState);
		// No guest tab here: only the list of all messages.
		findViewById(R.id.radiogroup).setVisibility(View.GONE);
		if (groupId > 0) {
			if (waitGroup) {
				sendHttpTask(new GetGroupsTask());
				showPd("获取群信息");
			} else {
				sendHttpTask(new GetGroupUsersTask(groupId));
			}
		}
	}

	private MeetingRoom toRoom(Group g) {
		MeetingRoom r = new MeetingRoom();
		r.groupId = g.groupId;
		r.groupName = g.groupName;
		r.groupAvatar = g.groupAvatar;
		r.groupIntro = g.groupIntro;
		r.notice = g.notice;
		r.createTime = g.createTime;
		r.last_chat = g.last_chat;
		r.createUserId = g.createUserId;
		r.dieter_userid = g.dieter_userid;
		r.silence = g.silence;
		r.stick = g.stick;
		r.show_name = g.show_name;
		r.mynick = g.mynick;
		r.userCnt = g.userCnt;
		r.userList = g.userList;
		return r;
	}

	@Override
	protected void initData() {
		super.initData();
		if (group != null) {
			int count = groupDao.getGroupUserCount(groupId);
			setHeaderTitle(count > 0 ? group.groupName + "(" + count + ")" : group.groupName);
			setRightBtnImg(R.drawable.ic_chat_info);
		}
	}

	@Override
	public void rightBtnClick(View v) {
		if (groupId <= 0) {
			super.rightBtnClick(v);
			return;
		}
		if (group == null) {
			return;
		}
		Intent intent = new Intent(this, GroupChatInfoActivity.class);
		intent.putExtra("com.nu.extra.groupid", groupId);
		startActivityForResult(intent, 112);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == addArea && position >= 5) {
			position++;
		}
		super.onItemClick(parent, view, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 112 && groupId > 0) {
			// Back from the group's info: reload it; a group left or dissolved there is gone.
			group = groupDao.getGroup(groupId);
			if (group == null) {
				finish();
				return;
			}
			room = toRoom(group);
			initData();
		}
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetGroupsTask && waitGroup) {
			waitGroup = false;
			cancelPd();
			group = groupDao.getGroup(groupId);
			if (group == null) {
				toastL("你已经不在这个群里了");
				DAOFactory.getInstance().getMsgDAO().delLastMessage(groupId, 2);
				finish();
				return;
			}
			room = toRoom(group);
			initData();
			sendHttpTask(new GetGroupUsersTask(groupId));
		}
	}
}
