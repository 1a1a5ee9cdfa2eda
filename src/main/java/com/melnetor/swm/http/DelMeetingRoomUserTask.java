/*
 * Sends a room id and one member id to remove. delId stays readable on the task, and the reply
 * changes nothing locally.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class DelMeetingRoomUserTask extends PlatformTask {

	public int delId;
	
	
	public DelMeetingRoomUserTask(int groupId, int delId) {
		this.delId= delId;

		bodyKv.put("group_id", groupId);
		bodyKv.put("userid", delId);
	}


	@Override
	protected void parseOk() throws JSONException {
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/del_member");
	}

}
