/*
 * Sends a user id to the open_unfollow message endpoint. Nothing in the reply is read.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class FriendCircleFollowCancleTask extends PlatformTask {

	public FriendCircleFollowCancleTask(String userId) {
		bodyKv.put("userid", userId);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/open_unfollow");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
