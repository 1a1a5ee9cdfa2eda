/*
 * Approves a pending friend or group request. The constructor adds the request's group id, sender
 * id and type to the platform form body, and parseOk runs once the server replies with code 0. It
 * marks the request handled in the local store. A group request then queues a group list refresh.
 * A friend request flags the sender as a friend and stores the server's friend list version under
 * the signed-in user's id.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.AuthMsgDAOImpl;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.AuthMsg;
import com.melnetor.swm.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过好友添加请求
 * 
 */
public class PassAuthTask extends PlatformTask {

	private AuthMsgDAOImpl authMsgDAO = DAOFactory.getInstance().getAuthMsgDAO();
	private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();
	public AuthMsg authMsg;

	public PassAuthTask(AuthMsg am) {
		authMsg = am;
		if (authMsg.groupId > 0) {
			bodyKv.put("group_id", authMsg.groupId);
		}
		if(authMsg.senderId > 0)
		{
			bodyKv.put("userid", authMsg.senderId);
		}
		bodyKv.put("type", authMsg.type);
	}

	@Override
	protected void parseOk() throws JSONException {
		authMsg.status = 1;
		authMsgDAO.update(authMsg);
		JSONObject jo = rspJo.getJSONObject("obj");
		// optLong gives -1 when a key is missing, so the version is stored only for a positive
		// value.
		long friendVer = jo.optLong("friend_version", -1);
		long groupVer = jo.optLong("group_version", -1);
		if(authMsg.groupId > 0)
		{
			HttpTaskQueue.getInstance().addTask(new GetGroupsTask());
		}
		else
		{
			User user = userDAO.getUser(authMsg.senderId);
			if(user != null)
			{
				user.isFriend = true;
				userDAO.update(user);
				if(friendVer > 0)
				{
					PreferenceHelper.putLong("friend_version"+ CommonUtils.getSelfInfo().userId, friendVer);
				}
			}
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/pass_auth_msg");
	}
}
