/*
 * Sends a whole list of calendar ids in one request to set their read status; the list object goes
 * into the body as is, and nothing is parsed back.
 */
package com.melnetor.swm.http;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 标记会员的提醒消息为已读未读状态
 */
public class SetCalenderReadStatusTask extends PlatformTask {
	
	public SetCalenderReadStatusTask(ArrayList<Integer> ids) {
		bodyKv.put("calendar_id", ids);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/calendar/set_read_status");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
