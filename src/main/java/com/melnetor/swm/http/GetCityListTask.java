/*
 * Requests /lbs/citylist and stores the response's "obj" array in cityArray, which stays an empty
 * array until a successful parse replaces it.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class GetCityListTask extends PlatformTask{

	public JSONArray cityArray = new JSONArray();
	
	public GetCityListTask(){
		super();
	}
	
	@Override
	protected void parseOk() throws JSONException {
		this.cityArray = this.rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/lbs/citylist");
	}
}
