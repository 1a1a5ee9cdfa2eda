/*
 * Requests a user's sign days that have no reply, sending userid as a string. Each entry's
 * physical_examination_day is collected into days in response order.
 */
package com.melnetor.swm.http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoReplySignsTask extends PlatformTask{

	public GetNoReplySignsTask(String userid) {
		bodyKv.put("userid", userid);
	}
	
	public ArrayList<String> days = new ArrayList<String>();
	@Override
	protected void parseOk() throws JSONException {
		JSONArray arr = rspJo.getJSONArray("obj");
		// days is not cleared first. An entry missing the key throws and leaves the days collected
		// before it in the list.
		for (int i = 0; i < arr.length(); i++) {
			JSONObject one = arr.getJSONObject(i);
			days.add(one.getString("physical_examination_day"));
		}
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/friend/get_no_reply_signs");
	}
	
}
