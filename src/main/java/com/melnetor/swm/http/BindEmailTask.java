/*
 * Posts a phone value and a verification code to the bind-email endpoint; parseOk is empty, so the
 * reply content is not read.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class BindEmailTask extends PlatformTask {
	public BindEmailTask(String phone, String verifyCode) {
		bodyKv.put("phone", phone);
		bodyKv.put("verify_code", verifyCode);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/user/bindemail");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
