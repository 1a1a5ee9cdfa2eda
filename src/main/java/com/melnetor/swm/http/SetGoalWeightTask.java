/*
 * Posts a goal weight and its tip text for the given customer's userId.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import org.json.JSONException;

/**
 * 提交阶段性目标标准体重
 */
public class SetGoalWeightTask extends PlatformTask {
	/**
	 * Public so callers can reach the customer after the task completes; the task itself only
	 * reads its userId.
	 */
	public Customer customer;
	
	public SetGoalWeightTask(Customer customer, String goalWeight, String goalWeightTip) {
		this.customer = customer;
		bodyKv.put("userid", customer.userId);
		bodyKv.put("goal_weight", goalWeight);
		bodyKv.put("goal_weight_tip", goalWeightTip);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/phaseweight/set_goal_weight");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
