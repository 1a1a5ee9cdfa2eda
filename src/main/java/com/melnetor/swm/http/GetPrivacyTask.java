/*
 * Keeps the response's "obj" object as privacy. Because it starts as an empty JSONObject, a failed
 * parse leaves an empty object rather than null.
 */
package com.melnetor.swm.http;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrivacyTask extends PlatformTask{
	public JSONObject privacy = new JSONObject();

	@Override
	public String getUrl() {
		return platformServer.concat("/user/getprivacy");
	}

	@Override
	protected void parseOk() throws JSONException
	{
		privacy = rspJo.getJSONObject("obj");
	}

}
