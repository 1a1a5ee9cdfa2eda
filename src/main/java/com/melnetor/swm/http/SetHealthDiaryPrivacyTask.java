/*
 * Posts two privacy strings that control who sees body-sign records, one for doctors and one for
 * friends; the response is not parsed.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 设置身体状况对医生和好友的隐私
 */
public class SetHealthDiaryPrivacyTask extends PlatformTask {
	
	public SetHealthDiaryPrivacyTask(String doctor, String user) {
		bodyKv.put("for_doctor_signs", doctor);
		bodyKv.put("for_friend_signs", user);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/signs/set_privacy");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
