/*
 * Builds a nearby-hospital query in which each setter writes one parameter into bodyKv; setType
 * writes under "sc_type". parseOk keeps the response's "obj" array unchanged in nearHospitalArray
 * for the caller.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class GetNearHospitalTask extends PlatformTask{
	
	private double latitude;
	private double lontitude;	
	private int level;
	private int page;
	private int size;
	private int radius;
	
	public JSONArray nearHospitalArray;
	

	public void setLatitude(double latitude) {
		bodyKv.put("lat", latitude);
	}

	public void setLontitude(double lontitude) {
		bodyKv.put("lon", lontitude);
	}

	public void setLevel(int level) {
		bodyKv.put("level", level);
	}

	public void setRadius(int radius) {
		bodyKv.put("radius", radius);
	}

	public void setPage(int page) {
		bodyKv.put("page", page);
	}

	public void setSize(int size) {
		bodyKv.put("size", size);
	}
	
	public void setType(int type) {
		bodyKv.put("sc_type", type);
	}

	@Override
	protected void parseOk() throws JSONException {
		// getJSONArray throws JSONException when "obj" is missing or not an array, and
		// nearHospitalArray then stays null.
		nearHospitalArray = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/lbs/nearhospital");
	}

}
