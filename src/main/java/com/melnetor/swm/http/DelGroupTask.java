/*
 * Deletes a group by id on the server. It then records the returned group update time for the
 * current user and removes the group and its messages locally.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.GroupDAOImpl;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.model.Group;

import org.json.JSONException;
import org.json.JSONObject;

public class DelGroupTask extends PlatformTask {

	public Group group;
	
	private GroupDAOImpl groupDAO;
	private MsgDAOImpl msgDAO;
	private int selfUid;
	
	public DelGroupTask(Group group) {
		groupDAO = DAOFactory.getInstance().getGroupDAO();
		msgDAO = DAOFactory.getInstance().getMsgDAO();
		selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		this.group = group;

		bodyKv.put("id", group.groupId);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject o = rspJo.getJSONObject("obj");
		// getLong throws when update_time is missing, which stops before the local delete. The key
		// is the prefix joined with the user id.
		PreferenceHelper.putLong("group_update_time" + selfUid, o.getLong("update_time"));
		
		groupDAO.delete(group.groupId);
		// Passes 2 as the second argument, where DelFriendTask passes 1 for a friend's messages.
		msgDAO.delMsgBySrcId(group.groupId, 2);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/friend/del_group");
	}

}
