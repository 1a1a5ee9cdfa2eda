package com.melnetor.swm.common;

import android.app.Activity;
import android.content.Intent;

import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.contact.activity.CreateGroupActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.http.SendMsgTask;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.RequestId;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

/**
 * Contact-picker flows started from several screens: forwarding messages and creating a group.
 */
public class ContactActivityHelper {

	/**
	 * Lets the user pick friends and groups, then sends a copy of every message to each of them.
	 * The picker is started for REQUEST_FORWARD_CHAT and answers RESULT_OK once the copies are
	 * sent.
	 *
	 * @param mode 1 asks for confirmation before sending (SelectContactActivity.setListener)
	 */
	public static void forward(BaseActivity activity, ArrayList<MsgBase> msgs, int mode) {
		final ArrayList<MsgBase> toSend = new ArrayList<MsgBase>(msgs);
		SelectContactActivity.filter(true, true);
		SelectContactActivity.setListener(mode, new SelectContactActivity.SelectContactListener() {
			@Override
			public boolean onOK(SelectContactActivity picker, ArrayList<ContactInfo> pickedList) {
				for (ContactInfo info : pickedList) {
					for (MsgBase msg : toSend) {
						send(msg, info);
					}
				}
				picker.setResult(Activity.RESULT_OK);
				return false;
			}

			@Override
			public boolean onCancel(SelectContactActivity picker) {
				return false;
			}
		});
		activity.startActivityForResult(new Intent(activity, SelectContactActivity.class),
				RequestId.REQUEST_FORWARD_CHAT);
	}

	/**
	 * Sends a copy of msg as a new message of mine to a user (type 1) or a group (type 2).
	 */
	private static void send(MsgBase msg, ContactInfo info) {
		MsgBase copy = msg.clone();
		if (copy == null) {
			return;
		}
		int myid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		int category = info.type == 2 ? MsgBase.CATEGORY_GROUP : MsgBase.CATEGORY_SINGLE;
		copy.msgCategory = category;
		copy.setDstId(info.id);
		copy.id = 0;
		copy.msgId = 0;
		copy.status = MsgBase.STATUS_SENDING;
		copy.createTime = System.currentTimeMillis();
		copy.createId = myid;
		copy.createType = 1;
		copy.srcType = category;
		copy.srcId = category == MsgBase.CATEGORY_SINGLE ? myid : info.id;
		DAOFactory.getInstance().getMsgDAO().save(copy);
		HttpTaskQueue.getInstance().addTask(new SendMsgTask(copy));
	}

	/**
	 * Lets the user pick friends, then opens CreateGroupActivity for a new group with them as
	 * members.
	 *
	 * @param mode 1 asks for confirmation first (SelectContactActivity.setListener)
	 */
	public static void createGroup(BaseActivity activity, int mode) {
		SelectContactActivity.filter(true, false);
		SelectContactActivity.setListener(mode, new SelectContactActivity.SelectContactListener() {
			@Override
			public boolean onOK(SelectContactActivity picker, ArrayList<ContactInfo> pickedList) {
				Group group = new Group();
				group.createUserId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
				group.userList = new ArrayList<User>();
				for (ContactInfo info : pickedList) {
					User user = DAOFactory.getInstance().getUserDAO().getUser(info.id);
					if (user == null) {
						user = new User();
						user.userId = info.id;
						user.realName = info.name;
						user.avatar = info.icon;
					}
					group.userList.add(user);
				}
				Intent intent = new Intent(picker, CreateGroupActivity.class);
				intent.putExtra("com.nu.extra.group", group);
				picker.startActivity(intent);
				return false;
			}

			@Override
			public boolean onCancel(SelectContactActivity picker) {
				return false;
			}
		});
		activity.startActivity(new Intent(activity, SelectContactActivity.class));
	}
}
