/*
 * Sends longitude, latitude and distance (as "dis") to the same /lbs/nearuser endpoint as
 * GetNearUserTask. parseOk reads nothing, so no results are kept.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class GetNearbyUserTask extends PlatformTask {

	public GetNearbyUserTask(double lontitude,double latitude,int dist) {
		bodyKv.put("lon", lontitude);
		bodyKv.put("lat", latitude);
		bodyKv.put("dis", dist);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/lbs/nearuser");
	}
	
	@Override
	protected void parseOk() throws JSONException {
	}

}
