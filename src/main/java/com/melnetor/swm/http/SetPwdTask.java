/*
 * Sends a new password to the server and, only after the server accepts it, saves the same
 * password in local preferences under the key password.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;

import org.json.JSONException;

/**
 * [设置密码]  
 * 
 */
public class SetPwdTask extends PlatformTask {
	private String passwd;
	
	public SetPwdTask(String passwd) {
		this.passwd = passwd;
		bodyKv.put("pwd", passwd);
	}

	@Override
	public String getUrl() {
		return platformServer + "/user/set_pwd";
	}

	@Override
	protected void parseOk() throws JSONException {
		PreferenceHelper.putString("password", passwd);
	}

}
