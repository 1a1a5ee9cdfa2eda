/*
 * Fetches the dynamic menu for the "mine" screen and keeps only the first object of
 * obj.myinfo_dyn_menu in dynObject.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMineFragmentMenuTask extends PlatformTask {

	public JSONObject dynObject;

	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		JSONArray array = obj.getJSONArray("myinfo_dyn_menu");
		// An empty array makes getJSONObject(0) throw, leaving dynObject null.
		dynObject = array.getJSONObject(0);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/user/myinfo_dyn_menu");
	}

}
