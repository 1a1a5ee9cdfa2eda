/*
 * Asks the platform to send a phone text message of the given type to one user id; parseOk is
 * empty, so nothing is read from the response.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 发送手机短信内容给指定的人
 */
public class SendPhoneTxtMsgTask extends PlatformTask {

	public SendPhoneTxtMsgTask(int type, int userId) {
		bodyKv.put("type", type);
		bodyKv.put("userid", userId);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/app/sendmsg");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
