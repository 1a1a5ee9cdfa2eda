/*
 * Sends a group id and a JSON array of member ids to remove; parseOk leaves local data unchanged.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DelGroupUserTask extends PlatformTask {

	public ArrayList<User> userList;

	public DelGroupUserTask(Group group, ArrayList<User> users) {
		// The list is kept on the task as given, for callers that read userList.
		userList = users;

		bodyKv.put("group_id", group.groupId);
		bodyKv.put("userid", users2Str(users));
	}

	private String users2Str(ArrayList<User> users) {
		JSONArray uids = new JSONArray();
		// A null list sends "[]".
		if (users != null) {
			for (User user : users) {
				uids.put(user.userId);
			}
		}
		return uids.toString();
	}

	@Override
	protected void parseOk() throws JSONException {

	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/del_group_user");
	}

}
