/*
 * Requests the member list of a meeting room group and turns each returned entry into a
 * MeetingRoomGuest collected in memberList. The constructor fixes group_id and size in bodyKv.
 * setIdentity and setPage add optional keys before the request is sent. parseOk fills the list
 * from the "obj" array of rspJo.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomGuestShowActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHealthMeetingRoomMembersTask extends PlatformTask {
	
	public ArrayList<HealthMeetingRoomGuestShowActivity.MeetingRoomGuest> memberList = new ArrayList<HealthMeetingRoomGuestShowActivity.MeetingRoomGuest>();
	
	public GetHealthMeetingRoomMembersTask(int groupId, int size){
		bodyKv.put("group_id", groupId);
		bodyKv.put("size", size);
	}
	
	public void setIdentity(int identity){
		bodyKv.put("identity", identity);
	}

	public void setPage(int page){
		bodyKv.put("page", page);
	}
	
	/**
	 * Every field is read with getInt or getString, so a missing key throws JSONException and ends
	 * the loop. Members parsed before that entry stay in memberList, which is never cleared here.
	 */
	@Override
	protected void parseOk() throws JSONException {
		JSONArray array = rspJo.getJSONArray("obj");
		for(int i=0; i<array.length(); i++){
			JSONObject object = array.getJSONObject(i);
			HealthMeetingRoomGuestShowActivity.MeetingRoomGuest member = new HealthMeetingRoomGuestShowActivity.MeetingRoomGuest();
			member.userid = object.getInt("userid");
			member.roleSign = object.getInt("role_id");
			member.avator = object.getString("photo");
			member.name = object.getString("realname");
			member.roomRoleSign = object.getInt("identity");
			member.note_customer_type = object.getInt("note_customer_type");
			memberList.add(member);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/room/memberlist");
	}
}
