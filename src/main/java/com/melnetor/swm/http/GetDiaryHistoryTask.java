package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends the customer's user id to the reply history endpoint; the replies in "obj" are kept in
 * historyArray.
 */
public class GetDiaryHistoryTask extends PlatformTask {
	public JSONArray historyArray = new JSONArray();
	
	public GetDiaryHistoryTask(Customer customer) {
		bodyKv.put("userid", customer.userId);
	}
	
	@Override
	public String getUrl() {
		return platformServer + "/friend/reply_histroy";
	}

	@Override
	protected void parseOk() throws JSONException {
		historyArray = rspJo.getJSONArray("obj");
	}
}
