/*
 * Loads the discovery menu, whose "obj" is an array of two arrays: index 0 goes to headAry and
 * index 1 goes to listAry.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class GetDiscoveryMenuTask extends PlatformTask {
	public JSONArray headAry = new JSONArray();
	public JSONArray listAry = new JSONArray();
	
	public GetDiscoveryMenuTask() {
		
	}
	
	@Override
	protected void parseOk() throws JSONException {
		// Both fields start as empty arrays, so callers see empty lists until a parse succeeds.
		JSONArray ja = rspJo.getJSONArray("obj");
		headAry = ja.getJSONArray(0);
		listAry = ja.getJSONArray(1);
	}

	@Override
	public String getUrl() {
		return platformServer + "/user/discover_menu";
	}

}
