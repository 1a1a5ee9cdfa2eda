/*
 * Sends a friend's remark using that user's id and remark, then on success writes the same remark
 * to the local user table through the user DAO.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.User;

import org.json.JSONException;

public class SetRemarkTask  extends PlatformTask{

	public User user;
	
	public SetRemarkTask(User user){
		this.user = user;
		bodyKv.put("friend_userid", user.userId);
		bodyKv.put("remark", user.remark);		
	}
	
	@Override
	protected void parseOk() throws JSONException {		
		DAOFactory.getInstance().getUserDAO().updateRemark(user);
	}

	@Override
	public String getUrl() {
		return platformServer + "/friend/setting_friend";
	}

}
