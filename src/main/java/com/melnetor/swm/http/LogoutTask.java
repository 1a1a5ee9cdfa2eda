package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;

import org.json.JSONException;

/**
 * 登出
 */
public class LogoutTask extends PlatformTask {

	public LogoutTask(String token) {
		this.bodyKv.put("token", token);
	}

	@Override
	protected void parseOk() throws JSONException {
		PreferenceHelper.remove("com.veltefen.xuser.token");
		rspCode = 0;
	}

	@Override
	protected void parseError() {
		rspCode = 0;
	}

	@Override
	public String getUrl() {
		return this.platformServer.concat("/user/logout");
	}
}
