/*
 * Creates a room from a name, description, open flag, auth value and photo by posting them to the
 * room create endpoint; parseOk is empty, so nothing in the reply, such as a new room id, is kept.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class AddHealthMeetingRoomTask extends PlatformTask {
	public AddHealthMeetingRoomTask(String groupName, String groupDescription, int openFlag, int auth, String photo) {
		bodyKv.put("group_name", groupName);
		bodyKv.put("group_description", groupDescription);
		bodyKv.put("open_flag", openFlag);
		bodyKv.put("auth", auth);
		bodyKv.put("photo", photo);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/create_room");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
