/*
 * Fetches the disease list; the "disease" array inside the reply's "obj" object goes into
 * diseaseListArray, which stays null until a parse succeeds.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDiseaseListTask extends PlatformTask {
	public	JSONArray diseaseListArray;
	public GetDiseaseListTask() {
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject jo = rspJo.getJSONObject("obj");	  
		diseaseListArray = jo.getJSONArray("disease");		
	}

	@Override
	public String getUrl() {
		return platformServer + "/tool/diseaselist";
	}
}
