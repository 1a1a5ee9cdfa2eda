/*
 * Searches a meeting room's members by group id and search text. Each element of the reply's "obj"
 * array becomes a MeetingRoomGuest appended to searchList.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomGuestShowActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHealthMeetingRoomMemberTask extends PlatformTask {
	
	/**
	 * Never cleared in parseOk, so parsing a second reply on the same task appends to the earlier
	 * results.
	 */
	public ArrayList<HealthMeetingRoomGuestShowActivity.MeetingRoomGuest> searchList = new ArrayList<HealthMeetingRoomGuestShowActivity.MeetingRoomGuest>();

	public SearchHealthMeetingRoomMemberTask(int group_id, String info) {
		bodyKv.put("group_id", group_id);
		bodyKv.put("info", info);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONArray objs = rspJo.getJSONArray("obj");
		
		for (int i = 0; i < objs.length(); i++) {
			JSONObject obj = objs.getJSONObject(i);
			
			HealthMeetingRoomGuestShowActivity.MeetingRoomGuest g = new HealthMeetingRoomGuestShowActivity.MeetingRoomGuest();
			
			// All six keys are read with getInt/getString. An element missing any of them throws
			// and stops parsing, leaving searchList with only the guests added before it.
			g.userid = obj.getInt("userid");
			g.roleSign = obj.getInt("role_id");
			g.avator = obj.getString("photo");
			g.name = obj.getString("realname");
			g.roomRoleSign = obj.getInt("identity");
			g.note_customer_type = obj.getInt("note_customer_type");
			
			searchList.add(g);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/memberlist_search");
	}

}
