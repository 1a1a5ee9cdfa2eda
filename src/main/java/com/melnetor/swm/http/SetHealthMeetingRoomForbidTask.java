/*
 * Mutes a user in a room. The constructor sets the room as group_id, setUserId and setDuration
 * complete the body, and parseOk keeps the end time the server returns.
 */
package com.melnetor.swm.http;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHealthMeetingRoomForbidTask extends PlatformTask {
	/**
	 * Filled from obj.forbid_totime on success; it stays 0 until then.
	 */
	public long toTime;

	public SetHealthMeetingRoomForbidTask(int room_id) {
		bodyKv.put("group_id", room_id);
	}

	public void setUserId(int id) {
		bodyKv.put("userid", id);
	}

	public void setDuration(int duration) {
		bodyKv.put("duration", duration);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		toTime = obj.getLong("forbid_totime");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/set_forbid");
	}

}
