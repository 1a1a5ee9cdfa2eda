package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 设置隐私
*/
public class SetPrivacyTask extends PlatformTask {
	
	@Override
	public String getUrl() {
		return platformServer + "/user/setprivacy";
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
