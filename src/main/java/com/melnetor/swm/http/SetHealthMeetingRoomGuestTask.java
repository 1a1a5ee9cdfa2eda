/*
 * Sets one user's identity in a room by posting the room as group_id, the user id and an integer
 * identity; the reply is ignored.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class SetHealthMeetingRoomGuestTask extends PlatformTask {

	public SetHealthMeetingRoomGuestTask(int room_id, int userId, int identity) {

		bodyKv.put("group_id", room_id);
		bodyKv.put("userid", userId);
		bodyKv.put("identity", identity);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/guest");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
