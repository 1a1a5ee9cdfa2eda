/*
 * Sends a user id to the open_follow message endpoint. Nothing in the reply is read.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class FriendCircleFollowTask extends PlatformTask {

	public FriendCircleFollowTask(String userId) {
		bodyKv.put("userid", userId);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/open_follow");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
