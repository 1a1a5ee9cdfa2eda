/*
 * Fetches a single member profile by its string id from /member/profile and keeps the reply's
 * "obj" object in object for the caller.
 */
package com.melnetor.swm.http;

import org.json.JSONException;
import org.json.JSONObject;

public class SWMGetMyProfileTask extends PlatformTask {
	public JSONObject object = new JSONObject();

	public SWMGetMyProfileTask(String id) {
		bodyKv.put("id", id);
	}

	@Override
	protected void parseOk() throws JSONException {
		object = rspJo.getJSONObject("obj");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/member/profile");
	}
}
