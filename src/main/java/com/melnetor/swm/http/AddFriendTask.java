/*
 * Sends a friend request to one user with a message, and fills an AuthMsg record describing the
 * request with time, receiver, sender, text and status 0.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.AuthMsgDAOImpl;
import com.melnetor.swm.model.AuthMsg;
import com.daltenex.utils.StringUtils;

import org.json.JSONException;

public class AddFriendTask extends PlatformTask {
	private AuthMsgDAOImpl authMsgDAO = DAOFactory.getInstance()
			.getAuthMsgDAO();
	private AuthMsg authMsg = new AuthMsg();

	public AddFriendTask(int receverId, String msg) {
		bodyKv.put("friend_userid", receverId);
		// Only the request body gets the URL-encoded message; authMsg.msg keeps the raw text.
		bodyKv.put("msg", StringUtils.urlEncode(msg));
		authMsg.createTime = System.currentTimeMillis();
		authMsg.receverId = receverId;
		// The sender id comes from the user id stored in preferences rather than from a parameter.
		authMsg.senderId = PreferenceHelper
				.getInt("com.veltefen.xuser.userid");
		authMsg.msg = msg;
		authMsg.status = 0;
	}

	@Override
	protected void parseOk() throws JSONException {
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/add_friend");
	}

}
