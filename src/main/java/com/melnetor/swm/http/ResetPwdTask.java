/*
 * Posts the username, new password and verification code to /user/resetpwd. On success, parseOk
 * copies the reply's "errmsg" into the task's error message, or an empty string if that key is
 * absent.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class ResetPwdTask extends PlatformTask {
	
	public ResetPwdTask(String account, String password, String verifyCode) {
		super();
		bodyKv.put("username", account);
		bodyKv.put("password", password);
		bodyKv.put("verify_code", verifyCode);
	}

	@Override
	protected void parseOk() throws JSONException {
		setErrorMsg(rspJo.optString("errmsg"));
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/user/resetpwd");
	}

}
