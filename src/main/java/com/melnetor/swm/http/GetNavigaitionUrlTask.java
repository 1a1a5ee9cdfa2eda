/*
 * Reads a url and a chart flag from "obj". optString gives "" when "url" is absent.
 * show_weight_chart equal to 1 sets showChart; any other value, or a missing key (optInt gives 0),
 * clears it.
 */
package com.melnetor.swm.http;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNavigaitionUrlTask extends PlatformTask{

	public String url;
	public boolean showChart = false;
	
	@Override
	protected void parseOk() throws JSONException {
		JSONObject objJo = rspJo.getJSONObject("obj");
		url = objJo.optString("url");
		int s = objJo.optInt("show_weight_chart");
		if(s == 1)
			showChart = true;
		else
			showChart = false;
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/app/my_navigation2");
	}

}
