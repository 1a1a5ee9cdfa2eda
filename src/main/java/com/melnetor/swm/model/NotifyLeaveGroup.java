/*
 * Notice that a user left a group, read from and written to JSON with the keys userid, group_id
 * and msg. The group id is also copied into the inherited srcId.
 */
package com.melnetor.swm.model;

import org.json.JSONObject;

public class NotifyLeaveGroup extends MsgBase {
	
	public int userid;
	
	public int groupid;
	
	public String text;
	
	public NotifyLeaveGroup(){
		
		super(8);
	}
	
	@Override
	public String getText() {
		
		return text;
	}
	
	@Override
	protected void onClone(MsgBase msgBase) {
		
		NotifyLeaveGroup leave = (NotifyLeaveGroup) msgBase;
		
		userid = leave.userid;
		
		groupid = leave.groupid;
		
		text = leave.text;
	}
	
	@Override
	public final boolean parseMsgBody() {
		
		try {
			
			JSONObject json = new JSONObject(body);
			
			userid = json.getInt("userid");
			
			groupid = json.getInt("group_id");
			
			this.srcId = this.groupid;
			
			// Unlike the accept-invite notice, msg is required here. If it is missing, parsing
			// returns false with userid, groupid and srcId already updated.
			text = json.getString("msg");
			
		} catch (Exception e) {
			
			return false;
		}
		
		return true;
	}
	
	@Override
	public final String genMsgBody() {
		
		JSONObject json = new JSONObject();
		
		try {
			
			json.put("userid", userid);
			
			json.put("group_id", groupid);
			
			json.put("msg", text);
			
		} catch (Exception e) {
			
			return "";
		}
		
		return json.toString();
	}
}
