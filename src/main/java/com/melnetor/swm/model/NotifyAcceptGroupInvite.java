/*
 * Notice that a user accepted a group invite, parsed from and generated as JSON with the keys
 * userid, group_id and msg.
 */
package com.melnetor.swm.model;

import org.json.JSONObject;

public class NotifyAcceptGroupInvite extends MsgBase {
	
	public int userid;
	
	public int groupid;
	
	public String text;
	
	public NotifyAcceptGroupInvite(){
		
		super(7);
	}
	
	@Override
	protected void onClone(MsgBase msgBase) { 
		
		NotifyAcceptGroupInvite accept = (NotifyAcceptGroupInvite) msgBase;
		
		userid = accept.userid;
		
		groupid = accept.groupid;
		
		text = accept.text;
	}
	
	@Override
	public final boolean parseMsgBody() {
		
		try {
			
			JSONObject json = new JSONObject(body);
			
			// userid and group_id are required. msg is optional and read with optString, which
			// gives an empty string when it is absent.
			userid = json.getInt("userid");
			
			groupid = json.getInt("group_id");
			
			// The group id is copied into the inherited srcId as soon as it is parsed, before msg
			// is read.
			this.srcId = this.groupid;
			
			text = json.optString("msg");
			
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
	
	@Override
	public String getText() {
		
		return text;
	}
}
