/*
 * Sends a chat message to the IM server. The constructor first triggers the IM connection check
 * for the stored login mode, then fills linkid and token, serializes the message into jmsg and
 * updates the recent-chat entry. getPostBody encrypts that snapshot. Every outcome writes
 * msg.status back through the message DAO: 2 on success with the server id and time, 1 on server,
 * network, NO_NET or ERROR results, and 5 for response code 8 with subcode 7.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.model.MsgBase;
import com.daltenex.utils.RC4R;
import com.daltenex.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送消息
 */
public class SendMsgTask extends IMTask {
	/**
	 * Filled once in the constructor, so later edits to msg do not change the body that is sent.
	 */
	private String jmsg = "";
	public MsgBase msg;
	private MsgDAOImpl msgDAO = DAOFactory.getInstance().getMsgDAO();

	public SendMsgTask(MsgBase msg) {
		if (PreferenceHelper.getString("code_or_pwd").equals("code")) {
			LoginHelper.checkIMConn(20);
		} else if (PreferenceHelper.getString("code_or_pwd")
				.equals("pwd")) {
			LoginPwdHelper.checkIMConn(20);
		}
		this.msg = msg;
		msg.read_status = 1;
		msg.open_status = 1;
		nameValuePair.put("linkid", PreferenceHelper.getInt("com.veltefen.xuser.linkid"));
		nameValuePair.put("token",
				PreferenceHelper.getString("com.veltefen.xuser.token"));
		jmsg = msg.toJson4SendandAt();
		// 1: 单聊, 2: 群聊; 类型14的消息不更新最近聊天
		if (msg.msgCategory == 1) {
			if (msg.getDstId() == PreferenceHelper.getInt("com.veltefen.xuser.userid")) {
				msg.read_status = 1;
				msg.open_status = 1;
			}
			if(msg.msgType != 14){
				DAOFactory.getInstance().getUserDAO().updateLastChat(msg.getDstId());
			}
		} else if (msg.msgCategory == 2) {
			if(msg.msgType != 14){
				DAOFactory.getInstance().getUserDAO().updateLastChat(msg.getDstId());
			}
		}

	}

	@Override
	protected void parseOk() throws JSONException {
		if (msg.msgType != 14) {
			msg.status = 2;
			// The server time t is in seconds and is scaled to milliseconds; a missing t gives a
			// createTime of 0.
			msg.createTime = rspJo.optLong("t") * 1000;
			msg.msgId = rspJo.getLong("n");
			msgDAO.update(msg);
		} else {
			// A type 14 message takes its id from the msgid field of its own body instead of from
			// the response, and its status is left unchanged.
			JSONObject bodyJo = new JSONObject(msg.getBody());
			msg.msgId = bodyJo.getLong("msgid");
			msgDAO.update(msg);
		}
	}

	@Override
	protected void reset() {
		super.reset();
		// The token is read again after reset, so a repeated request uses the token currently
		// stored rather than the one captured at construction.
		nameValuePair.put("token", PreferenceHelper.getString("com.veltefen.xuser.token"));
	}

	@Override
	protected void parseError() {
		super.parseError();
		// Defaults to -1 when subcode is absent, which never matches 7.
		int subError = rspJo.optInt("subcode", -1);
		msg.status = 1;
		if (rspCode == 8 && subError == 7) {
			msg.status = 5;
		}
		msgDAO.update(msg);
	}

	@Override
	public void onServerError() {
		super.onServerError();
		msg.status = 1;
		msgDAO.update(msg);
	}

	@Override
	public void onNetException() {
		super.onNetException();
		msg.status = 1;
		msgDAO.update(msg);
	}


	@Override
	public void setResultCode(ResultCode re) {
		super.setResultCode(re);
		if (re == ResultCode.NO_NET || re == ResultCode.ERROR) {
			msg.status = 1;
			msgDAO.update(msg);
		}
	}

	@Override
	public String getUrl() {
		return imServer.concat("/sendmsg");
	}

	@Override
	protected byte[] getPostBody() {
		// The key is the hex-decoded sendkey preference, and the body is the RC4R-encrypted bytes
		// of jmsg.
		RC4R rc4 = new RC4R(StringUtils.parseHexStr2Byte(PreferenceHelper.getString("sendkey")));
		WLog.i("HttpTask", "body:" + jmsg);
		return rc4.encrypt(jmsg);
	}

}
