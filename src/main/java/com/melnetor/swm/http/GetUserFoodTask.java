/*
 * Sends page and size values and stores the response's "obj" array in the static
 * DietFoodSelectActivity.userFood. A missing "obj" throws and leaves that field unchanged.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.mine.health.DietFoodSelectActivity;

import org.json.JSONException;

public class GetUserFoodTask extends PlatformTask {

	public GetUserFoodTask(String page, String size) {
		bodyKv.put("page", page);
		bodyKv.put("Size", size);
	}

	@Override
	protected void parseOk() throws JSONException {
		DietFoodSelectActivity.userFood = rspJo.getJSONArray("obj");

	}

	@Override
	public String getUrl() {
		return platformServer + "/signs/get_user_food";

	}
}
