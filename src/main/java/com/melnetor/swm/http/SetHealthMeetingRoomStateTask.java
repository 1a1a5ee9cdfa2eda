/*
 * Updates a room's settings. The constructor identifies the room and each setter adds one field to
 * the body, so only the fields whose setters were called are included. On success, parseOk stores
 * the update time the server returns.
 */
package com.melnetor.swm.http;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHealthMeetingRoomStateTask extends PlatformTask {

	/**
	 * Read from obj.update_time on success; 0 before that.
	 */
	public long updatetime;

	public SetHealthMeetingRoomStateTask(int room_id) {
		bodyKv.put("group_id", room_id);
	}

	public void setRoomName(String name) {
		bodyKv.put("group_name", name);
	}

	public void setRoomDesc(String desc) {
		bodyKv.put("group_description", desc);

	}

	public void setKeyWords(String keyWords) {
		bodyKv.put("keywords", keyWords);
	}

	public void setAvator(String avator) {
		bodyKv.put("photo", avator);

	}

	public void setAuth(int auth) {
		bodyKv.put("auth", auth);
	}

	/**
	 * Sent as 1 for true and 0 for false rather than as a boolean.
	 */
	public void setForbid(boolean isForbid) {
		if (isForbid) {
			bodyKv.put("forbid", 1);
		} else {
			bodyKv.put("forbid", 0);
		}
	}

	public void setOpenState(int openState) {
		bodyKv.put("open_flag", openState);
	}
	
	public void setNotice(String notice){
		bodyKv.put("notice", notice);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		updatetime = obj.getLong("update_time");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/update_room");
	}

}
