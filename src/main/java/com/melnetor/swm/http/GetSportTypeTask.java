/*
 * Fetches the sport types without request fields and stores the "obj" array in the static
 * SportsTodayActivity.sports.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.mine.health.SportsTodayActivity;

import org.json.JSONException;

public class GetSportTypeTask extends PlatformTask {
	
	@Override
	protected void parseOk() throws JSONException {
		SportsTodayActivity.sports = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer + "/signs/get_sport_type";
	}

}
