/*
 * Changes the password by sending the old, new and confirmation values; the new value is kept in
 * passwd and written to the "password" preference only in parseOk, after the server has replied.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;

import org.json.JSONException;

public class ChgPwdTask extends PlatformTask {
	public boolean isExist = false;
	private String passwd;

	public ChgPwdTask(String oldPwd, String newPwd, String confirmPwd) {
		this.passwd = newPwd;
		bodyKv.put("old_pwd", oldPwd);
		bodyKv.put("new_pwd", newPwd);
		bodyKv.put("confirm_pwd", confirmPwd);
	}

	@Override
	protected void parseOk() throws JSONException {
		PreferenceHelper.putString("password", passwd);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/user/update_pwd");
	}

}
