/*
 * Checks whether a username exists on the server; isExist becomes true only if the reply's
 * obj.exist is 1, and it stays false otherwise.
 */
package com.melnetor.swm.http;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserExist extends PlatformTask {
	public boolean isExist = false;

	public CheckUserExist(String username) {
		bodyKv.put("username", username);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		isExist = obj.getInt("exist") == 1;
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/user/user_exist");
	}

}
