/*
 * Sends a friend's status setting, derived from the user's inBlack flag, and then parseOk drops
 * that user from the in-memory container and applies blackUser to the local database.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.UserDataContainer;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.User;

import org.json.JSONException;

public class BlackOptTask extends PlatformTask {
	public User user;

	public BlackOptTask(User user) {
		this.user = user;
		bodyKv.put("friend_userid", user.userId);
		// inBlack true sends status 2, and false sends 0.
		bodyKv.put("status", user.inBlack ? 2 : 0);
	}

	@Override
	protected void parseOk() throws JSONException {
		UserDataContainer.getInstance().delUser(user.userId);
		DAOFactory.getInstance().getUserDAO().blackUser(user);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/setting_friend");
	}

}
