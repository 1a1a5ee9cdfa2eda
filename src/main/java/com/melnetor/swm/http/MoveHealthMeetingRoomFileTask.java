package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class MoveHealthMeetingRoomFileTask extends PlatformTask {

	public MoveHealthMeetingRoomFileTask(int group_id, int type,
			int dstpid, JSONArray items) {
		this.bodyKv.put("group_id", group_id);
		this.bodyKv.put("type", type);
		this.bodyKv.put("dstpid", dstpid);
		this.bodyKv.put("items", items);
	}

	@Override
	public String getUrl() {
		return this.platformServer.concat("/room/move_file");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
