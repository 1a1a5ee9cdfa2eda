/*
 * Builds a nearby-user search from setter calls, each writing one parameter into bodyKv; setRoleID
 * writes under "role_id". parseOk reads back the online count and keeps the user list as the raw
 * JSON array.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class GetNearUserTask extends PlatformTask {

	private double latitude;
	private double lontitude;

	private int sex;
	private int city;
	private int roleID;
	private int radius;
	private int online;
	private int page;
	private int size;

	public JSONArray nearDoctorsArray;
	public int onLineDoctorNum;

	public void setLatitude(double latitude) {
		bodyKv.put("lat", latitude);
	}

	public void setLontitude(double lontitude) {
		bodyKv.put("lon", lontitude);
	}

	public void setSex(int sex) {
		bodyKv.put("sex", sex);
	}

	public void setCity(int city) {
		bodyKv.put("city", city);
	}

	public void setRoleID(int roleID) {
		bodyKv.put("role_id", roleID);
	}

	public void setRadius(int radius) {
		bodyKv.put("radius", radius);
	}

	public void setOnline(int online) {
		bodyKv.put("online", online);
	}

	public void setPage(int page) {
		bodyKv.put("page", page);
	}

	public void setSize(int size) {
		bodyKv.put("size", size);
	}

	@Override
	protected void parseOk() throws JSONException {
		// onLineDoctorNum is assigned first. If "userlist" is missing, the count stays set,
		// nearDoctorsArray remains null, and the JSONException propagates. Both reads need "obj"
		// to be present.
		onLineDoctorNum = rspJo.getJSONObject("obj").getInt("online_cnt");
		nearDoctorsArray = rspJo.getJSONObject("obj").getJSONArray("userlist");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/lbs/nearuser");
	}

}
