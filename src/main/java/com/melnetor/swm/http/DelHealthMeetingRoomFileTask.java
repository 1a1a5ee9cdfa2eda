/*
 * Sends a room id, a type code and the JSON array of item ids to delete. The reply is not used, so
 * nothing local changes.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 删除会议室中的文件
 * 
 */
public class DelHealthMeetingRoomFileTask extends PlatformTask {

	public DelHealthMeetingRoomFileTask(int roomId, int type, JSONArray deleteIds) {
		bodyKv.put("group_id", roomId);
		bodyKv.put("type", type);
		bodyKv.put("items", deleteIds);
	}

	@Override
	protected void parseOk() throws JSONException {

	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/delete_file");
	}

}
