package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class GetDoctorWorkdayTask extends PlatformTask {

	public JSONArray doctorWorkdayArray;
	
	public GetDoctorWorkdayTask(int uid, String date){
		bodyKv.put("uid", uid);
		bodyKv.put("date", date);
	}
	@Override
	protected void parseOk() throws JSONException {
		JSONArray ja = rspJo.getJSONArray("obj");
		doctorWorkdayArray = ja;
	}

	@Override
	public String getUrl() {
		return platformServer + "/doctor/get_doctor_workday";
	}
	

}
