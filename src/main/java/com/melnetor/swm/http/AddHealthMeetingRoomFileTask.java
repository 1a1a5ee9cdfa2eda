/*
 * Sends a group id, type, pid and a JSONArray of items to the room add-file endpoint; the items go
 * into the body as the array itself, and the reply is not parsed.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class AddHealthMeetingRoomFileTask extends PlatformTask {
	public AddHealthMeetingRoomFileTask(int groupId, int type, int pid, JSONArray items) {
		bodyKv.put("group_id", groupId);
		bodyKv.put("type", type);
		bodyKv.put("pid", pid);
		bodyKv.put("items", items);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/add_file");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
