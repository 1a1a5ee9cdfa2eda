/*
 * Invites users into a group by sending the group id and the user ids serialized as a JSON array
 * string.
 */
package com.melnetor.swm.http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AddGroupUserTask extends PlatformTask {
	public AddGroupUserTask(int groupId,ArrayList<Integer> users){
		bodyKv.put("group_id", groupId);
		bodyKv.put("userid", users2Str(users));
	}
	
	/**
	 * A null list gives "[]", and [3, 7] gives "[3,7]"; a null element inside the list throws when
	 * unboxed by intValue.
	 */
	private String users2Str(ArrayList<Integer> users) {
		JSONArray ja = new JSONArray();
		if (users != null) {
			for (Integer user : users) {
				ja.put(user.intValue());
			}
		}
		return ja.toString();
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/invite_group_user");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
