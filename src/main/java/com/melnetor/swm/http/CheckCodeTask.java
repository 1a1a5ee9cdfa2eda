/*
 * Sends a username and verification code to the check-code endpoint; parseOk is empty, so no
 * result field is filled.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class CheckCodeTask extends PlatformTask {
	public CheckCodeTask(String username, String verifyCode) {
		bodyKv.put("username", username);
		bodyKv.put("verify_code", verifyCode);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/user/check_code");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
