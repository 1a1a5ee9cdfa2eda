/*
 * Holds a room's settings and member data, and maps its id, name, description and avatar to and
 * from a four-key JSON object.
 */
package com.melnetor.swm.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class MeetingRoom implements Serializable{
	public int groupId;
	public String groupName = "";
	public String groupAvatar = "";
	public String groupIntro = "";
	public String roomGuestID;
	public int roomSize;
	public int roomGuestCnt;
	public int roomForbid;
	@Deprecated	
	public String announcement = "";
	public long createTime = 0;
	public int createUserId;
	public int dieter_userid; 
	public long last_chat = 0;
	public String notice = "";
	public boolean silence = false;
	public boolean stick = false;
	public boolean show_name = false;
	public String mynick = "";
	public int userCnt;
	public ArrayList<User> userList;
	public int roomAuth;
	public int roomState;
	public long roomUpdateTime;
	public MeetingRoom() {
	}
	/**
	 * Writes only those four fields, and returns an empty string if building the JSON throws.
	 */
	public String toJsonStr() {
		String json = "";
		try {
			JSONObject jo = new JSONObject();
			jo.put("id", groupId);
			jo.put("group_name", groupName);
			jo.put("group_description", groupIntro);
			jo.put("photo", groupAvatar);
			json = jo.toString();
		} catch (Exception e) {

		}
		return json;
	}
	/**
	 * Reads the same keys that toJsonStr writes, and all four are required. Fields are assigned in
	 * order, so a missing key leaves the earlier fields updated and the later ones unchanged.
	 */
	public void parseCvf(JSONObject info) {
		try {
			groupId = info.getInt("id");
			groupName = info.getString("group_name");
			groupIntro = info.getString("group_description");
			groupAvatar = info.getString("photo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
