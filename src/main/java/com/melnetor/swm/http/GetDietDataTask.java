/*
 * Fetches one customer's diet record for a day and writes it into the passed Customer object, not
 * into fields of the task. The reply's "obj" holds the planned calorie intake and a "detail"
 * object with four meal arrays and their times.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDietDataTask extends PlatformTask {
	private Customer customer;
	
	public GetDietDataTask(Customer customer, String day) {
		this.customer = customer;
		
		bodyKv.put("userid", customer.userId);
		bodyKv.put("day", day);
	}

	@Override
	protected void parseOk() throws JSONException {
		// Every key below is read with a get call, so a reply missing any of them throws
		// JSONException partway through and leaves the customer only partly updated.
		JSONObject jo = rspJo.getJSONObject("obj");
		customer.planIntakeCalorie = jo.getString("plan_calorie");
		JSONObject detailJo = jo.getJSONObject("detail");
		customer.breakfast = detailJo.getJSONArray("breakfast");
		customer.lunch = detailJo.getJSONArray("lunch");
		customer.dinner = detailJo.getJSONArray("dinner");
		customer.otherFood = detailJo.getJSONArray("other");
		customer.breakfastTime = detailJo.getString("breakfast_time");
		customer.lunchTime = detailJo.getString("lunch_time");
		customer.dinnerTime = detailJo.getString("dinner_time");
		customer.otherTime = detailJo.getString("other_time");
	}

	@Override
	public String getUrl() {
		return platformServer + "/friend/diet_detail1";
	}
}
