/*
 * Requests the member's doctors without adding any parameters of its own. doctorArray stays empty
 * until a successful reply's "obj" array replaces it.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class SWMGetMyDoctorsTask  extends PlatformTask {
	public JSONArray doctorArray = new JSONArray();
	@Override
	protected void parseOk() throws JSONException {
		doctorArray = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/member/mydoctors");
	}
}
