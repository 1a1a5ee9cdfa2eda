/*
 * Sends a group's name, description and photo by group id, and on success stores the returned
 * update time and writes the group to the local database.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.GroupDAOImpl;
import com.melnetor.swm.model.Group;

import org.json.JSONException;
import org.json.JSONObject;

/** 修改群组信息 */
public class UpdateGroupTask extends PlatformTask {
	public Group group;

	private GroupDAOImpl groupDAO;
	private int selfUid;

	public UpdateGroupTask(Group group) {
		groupDAO = DAOFactory.getInstance().getGroupDAO();
		// The user id is read once here, so the key used in parseOk, e.g. group_update_time42,
		// belongs to the user signed in when the task was built.
		selfUid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		this.group = group;

		bodyKv.put("id", group.groupId);
		bodyKv.put("group_name", group.groupName);
		bodyKv.put("group_description", group.groupIntro);
		bodyKv.put("photo", group.groupAvatar);
	}

	@Override
	public String getUrl() {
		return platformServer + "/friend/update_my_group";
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject jobj = rspJo.getJSONObject("obj");
		long updateTime = jobj.getLong("update_time");
		String key = "group_update_time" + selfUid;
		PreferenceHelper.putLong(key, updateTime);
		groupDAO.update(group);
	}
}
