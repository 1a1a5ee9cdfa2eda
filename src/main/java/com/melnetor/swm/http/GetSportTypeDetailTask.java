/*
 * Sends a sport type id and stores the returned "obj" array in the static
 * SportsTodayActivity.sportsDetail, where the activity picks it up.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.mine.health.SportsTodayActivity;

import org.json.JSONException;

public class GetSportTypeDetailTask extends PlatformTask {

	public GetSportTypeDetailTask(String id){
		bodyKv.put("typeid", id);
	}
	@Override
	protected void parseOk() throws JSONException {
		SportsTodayActivity.sportsDetail = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer + "/signs/get_sport";
	}

}
