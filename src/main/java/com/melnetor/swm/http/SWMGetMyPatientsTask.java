/*
 * Fetches a page of the member's patients, optionally filtered by search info. The array is read
 * from "list" inside "obj", one level deeper than in the other member list tasks.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class SWMGetMyPatientsTask extends PlatformTask {
	public JSONArray patientsArray = new JSONArray();

	public SWMGetMyPatientsTask(int page,int size) {
		bodyKv.put("page", page);
		bodyKv.put("size", size);
	}


	public void setInfo(String info) {
		bodyKv.put("info", info);
	}

	@Override
	protected void parseOk() throws JSONException {
		patientsArray = rspJo.getJSONObject("obj").getJSONArray("list");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/member/mypatients");
	}
}
