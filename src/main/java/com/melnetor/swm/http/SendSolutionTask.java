/*
 * Posts solution ids and receiver ids that are set through the two setters. No constructor fills
 * the body, so those setters are the only source of its fields.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 发送方案给指定的用户
 */
public class SendSolutionTask extends PlatformTask {
	
	public void setSolutionId(String id) {
		bodyKv.put("solution_ids", id);
	}
	
	public void setReceiverId(String id) {
		bodyKv.put("userid_ids", id);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/member/send_solution");
	}


	@Override
	protected void parseOk() throws JSONException {

	}

}
