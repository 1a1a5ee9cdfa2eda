/*
 * Posts a customer's content for one day to the intervention endpoint, sending user id, day and
 * content, and reads nothing from the reply.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import org.json.JSONException;

public class GetGanYuTask extends PlatformTask {
	private Customer customer;
	
	public GetGanYuTask(Customer customer, String day, String content) {
		this.customer = customer;
		
		bodyKv.put("userid", customer.userId);
		bodyKv.put("day", day);
		bodyKv.put("content", content);
	}

	@Override
	public String getUrl() {
		return platformServer + "/friend/intervention";
	}

	@Override
	protected void parseOk() throws JSONException {
	}
	
}
