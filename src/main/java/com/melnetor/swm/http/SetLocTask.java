/*
 * Reports longitude and latitude as doubles to the platform location endpoint; nothing is parsed
 * from the reply.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class SetLocTask extends PlatformTask {

	public SetLocTask(double lon, double lat) {
		bodyKv.put("lon", lon);
		bodyKv.put("lat", lat);
	}
	@Override
	public String getUrl() {
		return platformServer.concat("/lbs/setll");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
