/*
 * Posts to the friend setting endpoint. parseOk only writes an info log line.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.WLog;

import org.json.JSONException;

public class FriendSettingTask extends PlatformTask {

	public FriendSettingTask(int uid) {

	}

	@Override
	protected void parseOk() throws JSONException {
		WLog.i("HttpTask", "friend setting");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/setting_friend");
	}

}
