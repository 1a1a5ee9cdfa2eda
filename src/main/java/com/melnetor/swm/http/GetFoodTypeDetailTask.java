/*
 * Fetches the foods of one type for a page and size, and stores the reply's "obj" array in the
 * static DietFoodSelectActivity.foodDetail, replacing its previous value.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.mine.health.DietFoodSelectActivity;

import org.json.JSONException;

public class GetFoodTypeDetailTask extends PlatformTask {
	public GetFoodTypeDetailTask(String page,String size,String typeId) {
		bodyKv.put("page", page);
		bodyKv.put("Size", size);
		bodyKv.put("typeid", typeId);
	}

	@Override
	protected void parseOk() throws JSONException {
		DietFoodSelectActivity.foodDetail = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer + "/signs/get_food";
	}
}
