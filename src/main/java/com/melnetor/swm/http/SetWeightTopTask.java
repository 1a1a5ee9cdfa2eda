/*
 * Sends the customer's user id plus the given date and integer value under the two weight-top
 * keys; the customer is kept in a public field, and success changes nothing locally.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import org.json.JSONException;

public class SetWeightTopTask extends PlatformTask {
	public Customer customer;
	public SetWeightTopTask(Customer customer, String date, int weight){
		this.customer = customer;
		bodyKv.put("userid", customer.userId);
		bodyKv.put("weight_top", date);
		bodyKv.put("weight_top_tip", weight);
	}
	
	@Override
	public String getUrl() {
		return platformServer + "/phaseweight/set_weight_top";
	}

	@Override
	protected void parseOk() throws JSONException {
		
	}

}
