/*
 * Asks for the doctors linked to a service id and exposes the "userlist" array nested in the
 * response's "obj" object as doctorArray. Page and size are sent only if their setters are called.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class GetHospitalDoctorTask extends PlatformTask {

	private String serviceid;
	private int page;
	private int size;
	public JSONArray doctorArray;

	public GetHospitalDoctorTask(String serviceid) {
		bodyKv.put("serviceid", serviceid);
	}

	public void setPage(int page) {
		bodyKv.put("page", page);
	}

	public void setSize(int size) {
		bodyKv.put("size", size);
	}

	/**
	 * getJSONObject and getJSONArray throw when "obj" is not an object or lacks "userlist",
	 * leaving doctorArray null.
	 */
	@Override
	protected void parseOk() throws JSONException {
		doctorArray = rspJo.getJSONObject("obj").getJSONArray("userlist");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/lbs/get_hospital_doctor");
	}

}
