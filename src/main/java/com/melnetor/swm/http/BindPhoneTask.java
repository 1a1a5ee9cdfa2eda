/*
 * Posts a phone number and its verification code to the bind-phone endpoint; nothing is read from
 * the reply.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class BindPhoneTask extends PlatformTask {
	public BindPhoneTask(String phone, String verifyCode) {
		bodyKv.put("phone", phone);
		bodyKv.put("verify_code", verifyCode);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/user/bindphone");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
