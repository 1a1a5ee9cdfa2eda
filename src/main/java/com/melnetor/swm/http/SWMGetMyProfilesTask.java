/*
 * Fetches a user's profile list by integer user id from /member/profiles. filesArray stays empty
 * until a successful reply's "obj" array replaces it.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class SWMGetMyProfilesTask extends PlatformTask {
	public JSONArray filesArray = new JSONArray();

	public SWMGetMyProfilesTask(int userId) {
		bodyKv.put("userid", userId);
	}

	@Override
	protected void parseOk() throws JSONException {
		filesArray = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/member/profiles");
	}
}
