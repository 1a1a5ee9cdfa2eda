/*
 * Updates one file entry of a room. The constructor sets the room, id, type and description, and
 * setFile and setStatus add optional fields before the request is sent.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class SetHealthMeetingRoomFileTask extends PlatformTask {

	public SetHealthMeetingRoomFileTask(int room_id, int id, int type, String desc) {
		// The room id is sent under the group_id key.
		bodyKv.put("group_id", room_id);
		bodyKv.put("id", id);
		bodyKv.put("type", type);
		bodyKv.put("desc", desc);
	}

	public void setFile(JSONArray files) {
		bodyKv.put("file", files);
	}
	
	public void setStatus(int status){
		bodyKv.put("status", status);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/set_file_list");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
