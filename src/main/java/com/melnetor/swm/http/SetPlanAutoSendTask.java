/*
 * Sets the auto-send status of one plan by posting its string id and an integer auto_send_status;
 * nothing is read back.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 自动发送食谱或运动计划
 */
public class SetPlanAutoSendTask extends PlatformTask {
	
	public SetPlanAutoSendTask(String id, int auto_send_status) {
		bodyKv.put("id", id);
		bodyKv.put("auto_send_status", auto_send_status);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/member/set_auto_send");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
