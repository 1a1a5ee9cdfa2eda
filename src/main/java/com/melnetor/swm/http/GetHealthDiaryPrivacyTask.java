/*
 * Requests the user's health diary privacy settings and stores the two values, for doctors and for
 * friends, as strings; getString makes both keys required, so either one missing throws.
 */
package com.melnetor.swm.http;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHealthDiaryPrivacyTask extends PlatformTask {
	
	public String docState;//对医生的隐私
	public String friendState;//对好友的隐私

	@Override
	protected void parseOk() throws JSONException {
		
		JSONObject rspObj = rspJo.getJSONObject("obj");
		
		docState = rspObj.getString("for_doctor_signs");
		friendState = rspObj.getString("for_friend_signs");

	}

	@Override
	public String getUrl() {
		return platformServer.concat("/signs/get_privacy");
	}

}
