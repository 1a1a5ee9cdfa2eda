package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import org.json.JSONException;

/**
 * Sends the customer's user id to the reply history endpoint; the response body is not read here,
 * so callers only learn success or failure.
 */
public class GetDiaryHistoryTask extends PlatformTask {
	
	public GetDiaryHistoryTask(Customer customer) {
		bodyKv.put("userid", customer.userId);
	}
	
	@Override
	public String getUrl() {
		return platformServer + "/friend/reply_histroy";
	}

	@Override
	protected void parseOk() throws JSONException {
	}
}
