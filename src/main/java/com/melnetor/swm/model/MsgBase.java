/*
 * Shared base for the chat and notification message kinds: it holds the header fields common to
 * all of them and leaves the body format to subclasses. fromJson fills the header and the raw
 * body, then calls parseMsgBody so the subclass can read its own fields. getBody and the
 * toJson4Send methods go the other way and call genMsgBody to rebuild body. clone gets a fresh
 * instance from MsgFactory and uses onClone to copy the subclass fields.
 */
package com.melnetor.swm.model;

import android.text.TextUtils;

import com.melnetor.swm.widget.EmojiHandler;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MsgBase implements Serializable {
	private static final long serialVersionUID = 761786509044899569L;
	public static final int CHANNEL_FRIEND = 0;
	public static final int CHANNEL_GROUP = 1;

	public static final int DEST_SYSTEM = 0;
	public static final int DEST_USER = 1;
	public static final int DEST_GROUP = 2;

	public static final int CATEGORY_SYSTEM = 0;
	public static final int CATEGORY_SINGLE = 1;
	public static final int CATEGORY_GROUP = 2;

	/**
	 * MT_ and NOTIFY_ codes overlap in value; MsgFactory tells them apart by category, not by the
	 * number alone.
	 */
	public static final int MT_TEXT = 1;
	public static final int MT_IMAGE = 2;
	public static final int MT_AUDIO = 3;
	public static final int MT_VIDEO = 4;
	public static final int MT_HTML = 5;
	public static final int MT_LOCATION = 6;
	public static final int MT_VCARD = 7;
	public static final int MT_APP = 8;
	public static final int MT_CALENDAR = 9;
	public static final int MT_DIARY_REPLY = 10;
	public static final int MT_DOCTOR_ACCEPT = 11;
	public static final int MT_IMAGE_TEXT = 12;
	public static final int MT_HTML_TEXT = 13;
	public static final int MT_REVOKE_MSG = 14;

	public static final int NOTIFY_MAKE_FRIEND = 0;
	public static final int NOTIFY_MAKE_FRIEND_RESULT = 1;
	public static final int NOTIFY_JOIN_GROUP = 2;
	public static final int NOTIFY_JOIN_GROUP_RESULT = 3;
	public static final int NOTIFY_CIRCLE_UPDATE = 4;
	public static final int NOTIFY_CALENDAR_UPDATE = 5;
	public static final int NOTIFY_GROUP_INVITE = 6;
	public static final int NOTIFY_ACCEPT_GROUP_INVITE = 7;
	public static final int NOTIFY_LEAVE_GROUP = 8;
	public static final int NOTIFY_DOCTOR_ONLINE = 9;
	public static final int NOTIFY_MEETING_ROOM_FORBID = 11;
	public static final int NOTIFY_VIP_USER_CONFIRM = 12;
	public static final int NOTIFY_CUSTOMER_CHANGED = 13;

	public static final int STATUS_SENDING = 0;
	public static final int STATUS_FAILED = 1;
	public static final int STATUS_SUCCESS = 2;

	public static final int STATUS_DOWNLOADING = 3;
	public static final int STATUS_PLAYING = 4;
	public static final int STATUS_BLACK = 5;
	public static final int STATUS_UPLOAD_FAILED = 6;
	public static final int STATUS_DOWNLOAD_FAILED = 7;

	public Group group;
	public UserBase user;
	public int ownerId = 0;
	public int createType = MsgBase.DEST_USER;
	public int createId = 0;
	public int srcType = MsgBase.DEST_USER;
	public int srcId = 0;
	public int msgType = 0;
	public long msgId = 0;
	public int channel = MsgBase.CHANNEL_FRIEND;
	public int objId = 0;
	public int flags = 0;
	public long id = 0;
	public long createTime = 0;
	public int read_status = 0;
	public int audioPlayState = 0;
	public int status = STATUS_SENDING;
	public int msgCategory = CATEGORY_SINGLE;
	public String atList="";

	protected String body = "";
	public boolean showTime = false;
	public int open_status = 0;

	private int dstId = 0;
	public String filePath = "";

	/**
	 * Deadline in epoch milliseconds, ten seconds after construction unless setTimeout moves it;
	 * isTimeout compares the clock against it.
	 */
	private long timeout = System.currentTimeMillis() + 10000;

	public MsgBase() {
	}

	public MsgBase(int msgType) {
		this.msgType = msgType;
	}

	public void setDstId(int dstId) {
		this.dstId = dstId;
	}

	public int getDstId() {
		return dstId;
	}

	@Override
	public MsgBase clone() {
		// Returns null when MsgFactory has no class for this category and type. Fields not copied
		// below, such as dstId, atList, group and user, keep the new instance's defaults.
		MsgBase mb = MsgFactory.newMsg(msgCategory, msgType);
		if (mb == null)
			return null;
		mb.ownerId = ownerId;
		mb.createType = createType;
		mb.createId = createId;
		mb.srcType = srcType;
		mb.srcId = srcId;
		mb.msgType = msgType;
		mb.msgId = msgId;
		mb.channel = channel;
		mb.objId = objId;
		mb.flags = flags;
		mb.id = id;
		mb.createTime = createTime;
		mb.read_status = read_status;
		mb.status = status;
		mb.msgCategory = msgCategory;
		// The body is regenerated from this instance's fields rather than copied, so it matches
		// the fields that onClone copies next.
		mb.body = this.genMsgBody();

		mb.showTime = showTime;
		mb.open_status = open_status;
		mb.filePath = filePath;

		mb.onClone(this);

		return mb;
	}

	protected abstract void onClone(MsgBase base);

	public String getBody() {
		body = genMsgBody();
		return body;
	}

	public void setBody(String body) {
		if (body != null)
			this.body = body;
		else
			this.body = "";
	}

	public boolean fromJson(JSONObject jo) {
		if (jo == null)
			return false;

		try {
			// Every key read here is required. A missing or mistyped key throws, and the method
			// returns false with the fields read so far already changed.
			createType = jo.getInt("ct");
			createId = jo.getInt("c");
			srcType = jo.getInt("st");
			srcId = jo.getInt("src");
			
			// server time is in seconds
			long ts = jo.getLong("t");
			// Converts seconds to milliseconds, e.g. t = 12 gives createTime 12000.
			createTime = ts * 1000;
			msgId = jo.getInt("n");
			
			msgType = jo.getInt("mt");
			channel = jo.getInt("channel");
			objId = jo.getInt("objid");
			// atlist must be a JSON array; it is kept in its string form and parsed again in
			// toJson4SendandAt.
			JSONArray atlist = jo.getJSONArray("atlist");
			atList = atlist.toString();
			
			body = jo.getString("msg");
			if(msgType==MsgBase.MT_TEXT){
				body = EmojiHandler.processOldIosEmoji(body);
			}

		} catch (Exception e) {
			return false;
		}
		// An empty msg fails before the subclass is asked. The base parseMsgBody returns false, so
		// a subclass must override it for fromJson to succeed.
		if (body.length() == 0)
			return false;

		if (!parseMsgBody())
			return false;

		return true;
	}

	public String toJson4Send() {
		String json = "";
		try {
			JSONObject jo = new JSONObject();
			jo.put("dt", msgCategory);
			jo.put("dst", dstId);
			jo.put("flags", flags);
			jo.put("mt", msgType);
			jo.put("msg", getBody());
			jo.put("channel", channel);
			jo.put("objid", objId);
			json = jo.toString();
		} catch (Exception e) {

		}
		return json;
	}
	/**
	 * Same as toJson4Send plus an atlist array. If atList is not valid JSON array text, the whole
	 * call returns an empty string.
	 */
	public String toJson4SendandAt() {
		String json = "";
		try {
			JSONObject jo = new JSONObject();
			jo.put("dt", msgCategory);
			jo.put("dst", dstId);
			jo.put("flags", flags);
			jo.put("mt", msgType);
			if(!TextUtils.isEmpty(atList)){
				JSONArray ja=new JSONArray(atList);
				jo.put("atlist",ja);	
			}
			jo.put("msg", getBody());
			jo.put("channel", channel);
			jo.put("objid", objId);
			json = jo.toString();
		} catch (Exception e) {

		}
		return json;
	}

	public boolean parseMsgBody() {
		return false;
	}

	public String genMsgBody() {
		return body;
	}

	/**
	 * Text messages return their body, and each other listed type returns a fixed bracketed label.
	 * Types without a case, such as MT_DOCTOR_ACCEPT or MT_REVOKE_MSG, fall to the default label.
	 */
	public String getText() {
		String text;
		switch (msgType) {
		case MT_TEXT:
			text = body;
			break;
		case MT_IMAGE:
			text = "[图片]";
			break;
		case MT_AUDIO:
			text = "[语音]";
			break;
		case MT_VIDEO:
			text = "[视频]";
			break;
		case MT_HTML:
			text = "[链接]";
			break;
		case MT_LOCATION:
			text = "[位置]";
			break;
		case MT_VCARD:
			text = "[名片]";
			break;
		case MT_APP:
			text = "[应用]";
			break;
		case MT_CALENDAR:
			text = "[日程提醒]";
			break;
		case MT_DIARY_REPLY:
			text = "[日记回复]";
			break;
		default:
			text = "[消息]";
			break;
		}
		return text;
	}

	/**
	 * Non-positive values leave the current deadline unchanged; otherwise it becomes now plus sec
	 * seconds, e.g. 30 gives now + 30000 ms.
	 */
	void setTimeout(int sec) {
		if (sec > 0) {
			long ms = sec * 1000;
			timeout = System.currentTimeMillis() + ms;
		}
	}

	boolean isTimeout() {
		return System.currentTimeMillis() > timeout;
	}
}
