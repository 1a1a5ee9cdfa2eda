/*
 * Sends a new group's name, description, photo and member ids. From the reply it records the group
 * update time for the current user and stores the server-assigned id. It marks the current user as
 * creator, with the local clock as creation time, and saves the group.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.GroupDAOImpl;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupTask extends PlatformTask {

	public Group group;

	private GroupDAOImpl groupDAO;
	private int selfUid;

	public CreateGroupTask(Group group) {
		groupDAO = DAOFactory.getInstance().getGroupDAO();
		selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		this.group = group;

		bodyKv.put("group_name", group.groupName);
		bodyKv.put("group_description", group.groupIntro);
		bodyKv.put("photo", group.groupAvatar);
		bodyKv.put("userid", this.users2Str(group));
	}

	/**
	 * A null member list sends "[]" instead of failing.
	 */
	private String users2Str(Group group) {
		JSONArray uidJA = new JSONArray();
		if (group.userList != null) {
			for (User user : group.userList) {
				uidJA.put(user.userId);
			}
		}
		return uidJA.toString();
	}
	
	@Override
	protected void parseOk() throws JSONException {
		JSONObject o = rspJo.getJSONObject("obj");
		PreferenceHelper.putLong("group_update_time" + selfUid, o.optLong("update_time"));
		// getInt throws when "id" is missing, so the group is not saved without a server id.
		group.groupId = o.getInt("id");
		group.createUserId = selfUid;
		group.createTime = System.currentTimeMillis();
		groupDAO.save(group);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/friend/create_group");
	}

}
