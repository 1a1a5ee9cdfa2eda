/*
 * Sends a friend's id with an operation code, and parseOk applies the same change locally. Code 1
 * removes the friend and their messages, code 2 puts them on the blacklist, and any other code
 * changes nothing locally.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.UserDataContainer;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.User;

import org.json.JSONException;

public class DelFriendTask extends PlatformTask {
	public static final int OPT_DEL = 1;
	public static final int OPT_BLACK = 2;

	private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();
	
	private MsgDAOImpl msgDAO = DAOFactory.getInstance().getMsgDAO();

	private int userId, opt;
	
	public DelFriendTask(int userId, int opt) {
		this.userId = userId;
		this.opt = opt;

		bodyKv.put("friend_userid", userId);
		bodyKv.put("status", opt);
	}
	
	public int getUserId() {
		return userId;
	}

	@Override
	protected void parseOk() throws JSONException {
		if (opt == OPT_DEL) {
			User user = new User();
			user.userId = userId;
			userDAO.delete(user);
			
			// Besides the database row, the user is dropped from UserDataContainer and their
			// messages are removed through msgDAO.
			UserDataContainer.getInstance().delUser(userId);
			msgDAO.delMsgBySrcId(userId, 1);
		} else if (opt == OPT_BLACK) {
			userDAO.optBlackList(userId, 1);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/del_friend");
	}

}
