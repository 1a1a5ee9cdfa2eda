/*
 * Posts one day's food status to the server: the date, an overall status and separate statuses for
 * breakfast, lunch, dinner and other, all passed through as given strings; a successful reply
 * triggers no local change.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class SetTodayFoodStatusTask extends PlatformTask {

	public SetTodayFoodStatusTask(String date, String status, String breakfast,
			String lunch, String dinner, String other) {
		bodyKv.put("physical_examination_day", date);
		bodyKv.put("taday_food_status", status);
		bodyKv.put("breakfast_status", breakfast);
		bodyKv.put("lunch_status", lunch);
		bodyKv.put("dinner_status", dinner);
		bodyKv.put("other_status", other);
	}

	@Override
	public String getUrl() {
		return platformServer + "/signs/set_taday_food_status";
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
