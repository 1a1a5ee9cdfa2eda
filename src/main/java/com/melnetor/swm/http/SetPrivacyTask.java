/*
 * Sends one privacy setting to the server as a single key and integer value; a successful reply
 * changes nothing locally.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 设置隐私
*/
public class SetPrivacyTask extends PlatformTask {
	public SetPrivacyTask(String key, int value) {
		bodyKv.put(key, value);
	}
	
	@Override
	public String getUrl() {
		return platformServer + "/user/setprivacy";
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
