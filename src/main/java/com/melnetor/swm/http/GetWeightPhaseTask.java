/*
 * Loads a customer's phase-weight targets. The constructor sends userid, and parseOk copies the
 * upper and lower warning weights, the goal weight and each one's tip text from the response's
 * "obj" into that same Customer. optString yields an empty string for missing keys.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWeightPhaseTask extends PlatformTask {
	public Customer customer;

	public GetWeightPhaseTask(Customer c) {
		customer = c;
		bodyKv.put("userid", c.userId);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		customer.upWorning = obj.optString("weight_top");
		customer.upWorningTip = obj.optString("weight_top_tip");
		customer.downWorning = obj.optString("weight_lower");
		customer.downWorningTip = obj.optString("weight_lower_tip");
		customer.goalWeight = obj.optString("goal_weight");
		customer.goalWeightTip = obj.optString("goal_weight_tip");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/phaseweight/phase_weight");
	}
}
