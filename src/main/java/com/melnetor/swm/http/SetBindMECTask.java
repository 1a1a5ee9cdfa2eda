/*
 * Binds the user to a hospital, given by its id, through the platform server; the response is not
 * read.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 绑定默认的体检中心
 */
public class SetBindMECTask extends PlatformTask {
	
	public SetBindMECTask(int id) {
		bodyKv.put("id", id);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/user/bindhospital");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
