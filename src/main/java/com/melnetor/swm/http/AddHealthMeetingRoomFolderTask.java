/*
 * Creates a named folder in a room by sending group id, type, pid and the name to the room mkdir
 * endpoint; nothing is read back.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class AddHealthMeetingRoomFolderTask extends PlatformTask {
	public AddHealthMeetingRoomFolderTask(int groupId, int type, int pid, String name) {
		bodyKv.put("group_id", groupId);
		bodyKv.put("type", type);
		bodyKv.put("pid", pid);
		bodyKv.put("name", name);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/mkdir");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
