/*
 * Searches foods by name, sending page and size as strings. On success, it writes the reply's
 * "obj" array into the static DietFoodSelectActivity.searchedFood.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.mine.health.DietFoodSelectActivity;

import org.json.JSONException;

public class SearchFoodTask extends PlatformTask {
	public SearchFoodTask(String foodName,String page,String section) {
		super();
		bodyKv.put("food_name", foodName);
		bodyKv.put("page", page);
		// The section argument is sent under the "size" key.
		bodyKv.put("size", section);
	}

	@Override
	protected void parseOk() throws JSONException {
		DietFoodSelectActivity.searchedFood = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/signs/search_food");
	}

}
