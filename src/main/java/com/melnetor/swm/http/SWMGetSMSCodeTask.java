/*
 * Asks the server to send an SMS code of the given type to a phone, optionally tied to a doctor
 * code. When the reply carries an "obj", its hospital and department are kept in public fields and
 * in preferences.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.common.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SWMGetSMSCodeTask extends PlatformTask {
	
	public String hospitalname;
	public String hospitaldept;

	public SWMGetSMSCodeTask(String type, String phone) {
		bodyKv.put("type", type);
		bodyKv.put("phone", phone);
	}
	
	public void setDoctorCode(String code) {
		bodyKv.put("code", code);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.optJSONObject("obj");
		if (obj != null) {
			// getString throws if either key is missing inside obj. An empty value leaves the
			// field and the stored preference unchanged, so hospitalname stays null if no earlier
			// value was set.
			String hospital = obj.getString("hospital");
			if (!TextUtils.isEmpty(hospital)) {
				hospitalname = hospital;
				PreferenceHelper.putString("hospital.name", hospital);
			}
			String department = obj.getString("department");
			if (!TextUtils.isEmpty(department)) {
				hospitaldept = department;
				PreferenceHelper.putString("hospital.dept", department);
			}
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/member/sendcode");
	}

}
