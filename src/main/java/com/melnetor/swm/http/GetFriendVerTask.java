/*
 * Calls the IM server's friendver endpoint and reads nothing from the reply.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class GetFriendVerTask extends IMTask {
	
	@Override
	public String getUrl() {
		return imServer + "/friendver";
	}

	@Override
	protected void parseOk() throws JSONException {
	}
}
