/*
 * Sends a rename request for a meeting-room file, identified by group id, type and item object, to
 * /room/rename_file. A successful reply is accepted without reading any data from it.
 */
package com.melnetor.swm.http;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameHealthMeetingRoomFileTask extends PlatformTask {

	public RenameHealthMeetingRoomFileTask(int group_id, int type, JSONObject item, String filename) {
		bodyKv.put("group_id", group_id);
		bodyKv.put("type", type);
		bodyKv.put("item", item);
		bodyKv.put("filename", filename);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/room/rename_file");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
