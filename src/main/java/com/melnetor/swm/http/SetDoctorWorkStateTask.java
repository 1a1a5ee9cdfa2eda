/*
 * Posts the doctor's work state as the online field; the integer is sent exactly as given and the
 * response is ignored.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 医生设置工作状态
 */
public class SetDoctorWorkStateTask extends PlatformTask {
	
	public SetDoctorWorkStateTask(int workstate) {
		bodyKv.put("online", workstate);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/doctor/set_doctor_workstate");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
