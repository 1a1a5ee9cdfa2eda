/*
 * Saved favorite message. createFa captures a message body and a JSON snapshot of its sender,
 * toMsg rebuilds a sendable message from that body, and getUser reads the snapshot back.
 */
package com.melnetor.swm.model;

import android.text.TextUtils;

import com.melnetor.swm.common.PreferenceHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class Favorite implements Serializable {
	
	private static final long serialVersionUID = 761786509044899568L;
	
	public long favoriteId = 0;
	public int msgtype = 0;
	public String keywords = "";
	public long updatetime = 0;
	public long createtime = 0;
	public boolean sys = false;
	public String user = "{}";
	public String pinyin;
	public String content;

	public MsgBase mMsg = null;
	
	/**
	 * If building the user JSON fails, a fixed placeholder user is stored instead, so user holds
	 * parseable JSON after this call.
	 */
	public static Favorite createFa(MsgBase msg, UserBase user) {
		Favorite fa = new Favorite();
		fa.msgtype = msg.msgType;
		fa.content = msg.getBody();
		fa.updatetime = fa.createtime = System.currentTimeMillis();
		JSONObject jo = new JSONObject();
		try {
			jo.put("userid", user.userId);
			jo.put("photo", user.avatar);
			jo.put("nickname", user.nickName);
			jo.put("realname", user.realName);
			fa.user = jo.toString();
		} catch (Exception e) {
			fa.user = "{\"userid\":1,\"photo\":\"\",\"nickname\":\"???\",\"realname\":\"???\"}";
		}
		return fa;
	}
	
	/**
	 * Returns null when the factory gives no message for the category and type, when content is
	 * empty or fails to parse, or when the category is neither 1 nor 2. Only on success is the
	 * message kept in mMsg. For category 1 the current user is the source, and for category 2 the
	 * target is.
	 */
	public MsgBase toMsg(int msgCategory, int targetId) {
		int uid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		MsgBase msg = MsgFactory.newMsg(msgCategory, msgtype);
		if (msg==null || TextUtils.isEmpty(content))
			return null;
		msg.body = content;
		if (!msg.parseMsgBody())
			return null;
		msg.setDstId(targetId);
		msg.status = 0;
		msg.flags = 0;
		msg.msgCategory = msgCategory;
		msg.createTime = System.currentTimeMillis();
		msg.createId = uid;
		msg.srcType = msgCategory;
		if (msgCategory==1) {
			msg.createType = 1;
			msg.srcId = uid;
		}
		else if (msgCategory==2) {
			msg.createType = 1;
			msg.srcId = targetId;
		}
		else {
			return null;
		}
		mMsg = msg;
		return msg;
	}
	
	/**
	 * Unparsable JSON or a missing or non-integer userid makes the whole result fall back to a
	 * fixed default user. Missing names alone default to "???".
	 */
	public UserBase getUser() {
		UserBase user = new UserBase();
		try {
			JSONObject jo = new JSONObject(this.user);
			user.userId = jo.getInt("userid");
			user.avatar = jo.optString("photo", "");
			user.nickName = jo.optString("nickname", "???");
			user.realName = jo.optString("realname", "???");
		}
		catch (Exception e) {
			user.userId = 105239;
			user.avatar = "";
			user.nickName = "示例客服";
			user.realName = "示例客服";
		}
		return user;
	}
}
