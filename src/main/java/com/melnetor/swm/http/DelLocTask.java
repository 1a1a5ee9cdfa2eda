/*
 * Calls the location delete endpoint with no body fields of its own and ignores the reply.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 删除lbs
 *
 */
public class DelLocTask extends PlatformTask{

	@Override
	protected void parseOk() throws JSONException {
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/lbs/delll");
	}

}
