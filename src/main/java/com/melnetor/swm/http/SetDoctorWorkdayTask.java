/*
 * Posts a doctor's workdays as a list of dates, a list of times and a remark to the platform
 * server. Success needs no parsing, so parseOk is empty.
 */
package com.melnetor.swm.http;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 设置医生的工作日
 */
public class SetDoctorWorkdayTask extends PlatformTask {
	
	public SetDoctorWorkdayTask(ArrayList<String> date, ArrayList<Integer> time, String remark) {
		bodyKv.put("date", date);
		bodyKv.put("time", time);
		bodyKv.put("remark", remark);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/doctor/set_doctor_workday");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
