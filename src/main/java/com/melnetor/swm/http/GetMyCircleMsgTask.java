/*
 * Fetches circle messages, 20 per page by default, and records only each message's msgid as a
 * CircleMessage in msgList.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.CircleMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyCircleMsgTask extends PlatformTask {

	public ArrayList<CircleMessage> msgList = new ArrayList<CircleMessage>();

	public GetMyCircleMsgTask() {
		bodyKv.put("spagesize", 20);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		// optJSONArray returns null when "messages" is missing, and the list then
		// stays empty.
		JSONArray array = obj.optJSONArray("messages");
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			CircleMessage msg = new CircleMessage();
			// optLong gives 0 when msgid is missing, so such an entry is still added with id 0.
			msg.msgId = jo.optLong("msgid");
			msgList.add(msg);
		}
	}

	/**
	 * Without this call no page key is sent.
	 */
	public void setPage(int page) {
		bodyKv.put("page", page);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/getmessages");
	}
}
