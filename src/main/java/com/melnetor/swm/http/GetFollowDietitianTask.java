/*
 * Searches followed dieticians by real name one page at a time; each reply entry becomes a
 * Customer with only userId and realName set.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFollowDietitianTask extends PlatformTask {
	public ArrayList<Customer> dietitianList = new ArrayList<Customer>();
	
	public GetFollowDietitianTask(String realname, int page, int pageSize) {
		bodyKv.put("realname", realname);
		bodyKv.put("page", page);
		bodyKv.put("pasesize", pageSize);
	}

	@Override
	protected void parseOk() throws JSONException {
		// The list is cleared on each parse, so it holds just the latest page.
		dietitianList.clear();
		JSONArray ja =rspJo.getJSONObject("obj").getJSONArray("list");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Customer dietitian = new Customer();
			// userid comes as text and is parsed to an int; non-numeric text throws
			// NumberFormatException, which is not a JSONException.
			dietitian.userId = Integer.valueOf(jo.getString("userid"));
			dietitian.realName = jo.getString("realname");
			dietitianList.add(dietitian);
		}
	}
	
	public void setPage(int page) {
		bodyKv.put("page", page);
	}

	@Override
	public String getUrl() {
		return platformServer + "/friend/get_follow_dietician";
	}
}
