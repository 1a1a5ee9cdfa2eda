/*
 * Fetches the solution list without request fields and replaces solutionAry with the "obj" array,
 * throwing JSONException if it is missing.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class GetSolutionsTask extends PlatformTask{
public JSONArray solutionAry = new JSONArray();
	
	@Override
	protected void parseOk() throws JSONException {
		solutionAry = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer+"/member/solutions";
	}
}
