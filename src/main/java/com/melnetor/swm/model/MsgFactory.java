/*
 * Maps a category and type code to a new message object and stamps it with defaults. The single
 * and group categories share the MT_ codes, while the system category uses the NOTIFY_ codes; any
 * other pair returns null. MsgBase.clone relies on this to create copies of the right class.
 */
package com.melnetor.swm.model;

import com.melnetor.swm.common.PreferenceHelper;

import java.util.Random;

public class MsgFactory {
	public static MsgBase newMsg(int category, int type) {
		MsgBase mb = null;

		if (category == MsgBase.CATEGORY_SINGLE
				|| category == MsgBase.CATEGORY_GROUP) {
			switch (type) {
			case MsgBase.MT_TEXT:
				mb = new MsgText();
				break;
			case MsgBase.MT_IMAGE:
				mb = new MsgImage();
				break;
			case MsgBase.MT_AUDIO:
				mb = new MsgAudio();
				break;
			case MsgBase.MT_VIDEO:
				mb = new MsgVideo();
				break;
			case MsgBase.MT_HTML:
				mb = new MsgHtml();
				break;
			case MsgBase.MT_LOCATION:
				mb = new MsgLocation();
				break;
			case MsgBase.MT_VCARD:
				mb = new MsgVCard();
				break;
			case MsgBase.MT_CALENDAR:
				mb = new MsgCalendar();
				break;
			case MsgBase.MT_DIARY_REPLY:
				mb = new MsgDiaryReply();
				break;
			case MsgBase.MT_DOCTOR_ACCEPT:
				mb = new MsgDoctorAccept();
				break;
			case MsgBase.MT_REVOKE_MSG:
				mb=new MsgRevoke();
				break;
			default:
				break;
			}
		} else if (category == MsgBase.CATEGORY_SYSTEM) {
			switch (type) {
			case MsgBase.NOTIFY_MAKE_FRIEND:
				mb = new NotifyMakeFriend();
				break;
			case MsgBase.NOTIFY_MAKE_FRIEND_RESULT:
				mb = new NotifyMakeFriendResult();
				break;
			case MsgBase.NOTIFY_JOIN_GROUP:
				mb = new NotifyJoinGroup();
				break;
			case MsgBase.NOTIFY_JOIN_GROUP_RESULT:
				mb = new NotifyJoinGroupResult();
				break;
			case MsgBase.NOTIFY_CIRCLE_UPDATE:
				mb = new NotifyCircleUpdate();
				break;
			case MsgBase.NOTIFY_CALENDAR_UPDATE:
				mb = new NotifyCalendarUpdate();
				break;
			case MsgBase.NOTIFY_GROUP_INVITE:
				mb = new NotifyGroupInvite();
				break;
			// These notification kinds start as read and opened; the others keep the zero
			// defaults.
			case MsgBase.NOTIFY_ACCEPT_GROUP_INVITE:
				mb = new NotifyAcceptGroupInvite();
				mb.read_status = 1;
				mb.open_status = 1;
				break;
			case MsgBase.NOTIFY_LEAVE_GROUP:
				mb = new NotifyLeaveGroup();
				mb.read_status = 1;
				mb.open_status = 1;
				break;
			case MsgBase.NOTIFY_DOCTOR_ONLINE:
				mb = new NotifyDoctorOnline();
				mb.read_status = 1;
				mb.open_status = 1;
				break;
			case MsgBase.NOTIFY_MEETING_ROOM_FORBID:
				mb = new NotifyMeetingRoomForbid();
				mb.read_status = 1;
				mb.open_status = 1;
				break;
			case MsgBase.NOTIFY_VIP_USER_CONFIRM:
				mb = new NotifyVIPUserConfirm();
				mb.read_status = 1;
				mb.open_status = 1;
				break;
			case MsgBase.NOTIFY_CUSTOMER_CHANGED:
				mb = new NotifyCustomerChanged();
				mb.read_status = 1;
				mb.open_status = 1;
				break;
			}
			// Any system notification created here starts with success status instead of sending.
			if (mb != null)
				mb.status = MsgBase.STATUS_SUCCESS;
		}

		if (mb != null) {
			mb.msgCategory = category;
			// Each category value equals the matching DEST_ code, e.g. CATEGORY_GROUP 2 gives
			// DEST_GROUP 2.
			mb.srcType = category;
			// The owner is the user id stored in preferences when the message is created.
			mb.ownerId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
			// A provisional id, made of the current milliseconds plus a random long; fromJson and
			// clone overwrite it.
			mb.msgId = System.currentTimeMillis() + new Random().nextLong();
		}
		return mb;
	}
}
