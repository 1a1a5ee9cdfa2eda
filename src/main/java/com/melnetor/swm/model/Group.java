/*
 * Serializable group model. toJsonStr and parseCvf map groupId, groupName, groupIntro and
 * groupAvatar to the keys id, group_name, group_description and photo.
 */
package com.melnetor.swm.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 群组
 */
public class Group implements Serializable{

	private static final long serialVersionUID = -5263823799389593807L;
	
	public int groupId;
	public String groupName;
	public String groupAvatar;
	public String groupIntro;
	@Deprecated
	public String announcement;
	public long createTime;
	public long last_chat;
	public ArrayList<User> userList;
	public int createUserId;
	public String notice;
	public boolean silence;
	public String mynick;
	public boolean stick;
	public boolean show_name;
	public int dieter_userid;
	public int userCnt;
	
	/**
	 * Sets the strings to empty and the flags to false so a new group has no null text; userList
	 * is not created and stays null.
	 */
	public Group() {
		groupName = "";
		groupAvatar = "";
		groupIntro = "";
		announcement = "";
		createTime = 0;
		last_chat = 0;
		notice = "";
		silence = false;
		mynick = "";
		stick = false;
		show_name = false;
	}
	
	/**
	 * Writes only the four basic fields; members, notice and flags are left out.
	 */
	public String toJsonStr() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", groupId);
			jo.put("group_name", groupName);
			jo.put("group_description", groupIntro);
			jo.put("photo", groupAvatar);
		} catch (Exception e) {
		}
		return jo.toString();
	}
	
	/**
	 * All four keys are required. Reading stops at the first missing one, leaving the later fields
	 * with their old values, and the error is only printed.
	 */
	public void parseCvf(JSONObject cgd) {
		try {
			groupId = cgd.getInt("id");
			groupName = cgd.getString("group_name");
			groupIntro = cgd.getString("group_description");
			groupAvatar = cgd.getString("photo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
