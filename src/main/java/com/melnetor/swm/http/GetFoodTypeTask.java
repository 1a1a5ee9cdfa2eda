/*
 * Fetches the food type list, adding nothing to the request body, and stores the "obj" array in
 * the static DietFoodSelectActivity.foodStyle.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.mine.health.DietFoodSelectActivity;

import org.json.JSONException;

public class GetFoodTypeTask extends PlatformTask {
	@Override
	protected void parseOk() throws JSONException {
		DietFoodSelectActivity.foodStyle = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer + "/signs/get_food_type";
	}
}
