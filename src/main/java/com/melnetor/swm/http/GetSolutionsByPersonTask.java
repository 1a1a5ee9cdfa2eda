/*
 * Asks for the solutions of one user id and replaces solutionAry with the response's "obj" array.
 * getJSONArray throws when "obj" is absent, and the previous array then stays in place.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class GetSolutionsByPersonTask extends PlatformTask{
	public JSONArray solutionAry = new JSONArray();
	public GetSolutionsByPersonTask(int userid){
		bodyKv.put("userid",userid);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		solutionAry = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer+"/member/my_solutions";
	}
}
