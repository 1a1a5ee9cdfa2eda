/*
 * Describes a forbid action, parsed from a JSON body that holds a forbid_user object, a scene
 * object with id, type, name and photo, a reason and a forbid_totime long. onClone copies all
 * twelve fields. Each key is read with a throwing getter, so any missing key makes parseMsgBody
 * return false.
 */
package com.melnetor.swm.model;

import org.json.JSONObject;

public class NotifyMeetingRoomForbid extends MsgBase {
	
	public int forbidUserId;//userid
	
	public String forbidUserName;//realname
	
	public String forbidUserAvator;//photo
	
	public int manageUserId;//userid
	
	public String manageUserName;//realname
	
	public String manageUserAvator;//photo
	
	public int sceneId;//id
	
	public int sceneType;//type
	
	public String sceneName;//name
	
	public String scenePhoto;//photo
	
	public String reason;//reason
	
	public long forbidTime;//forbid_totime
	
	public NotifyMeetingRoomForbid(){
		
		super(11);
	}
	
	@Override
	protected void onClone(MsgBase msgBase) {
		
		NotifyMeetingRoomForbid notify = (NotifyMeetingRoomForbid) msgBase;
		
		forbidUserId = notify.forbidUserId;
		
		forbidUserName = notify.forbidUserName;
		
		forbidUserAvator = notify.forbidUserAvator;
		
		manageUserId = notify.manageUserId;
		
		manageUserName = notify.manageUserName;
		
		manageUserAvator = notify.manageUserAvator;
		
		sceneId = notify.sceneId;
		
		sceneType = notify.sceneType;
		
		sceneName = notify.sceneName;
		
		scenePhoto = notify.scenePhoto;
		
		reason = notify.reason;
		
		forbidTime = notify.forbidTime;
	}
	
	@Override
	public final boolean parseMsgBody() {
		
		try {
			
			JSONObject json 		= new JSONObject(body);
			
			JSONObject forbidUser 	= json.getJSONObject("forbid_user");
			
			if(forbidUser != null){
				
				forbidUserId 		= forbidUser.getInt("userid");
				
				forbidUserName 		= forbidUser.getString("realname");
				
				forbidUserAvator 	= forbidUser.getString("photo");
			}
			
			JSONObject manageUser 	= json.getJSONObject("forbid_user");
			
			if(manageUser != null){
				
				manageUserId 		= manageUser.getInt("userid");
				
				manageUserName 		= manageUser.getString("realname");
				
				manageUserAvator 	= manageUser.getString("photo");
			}
			
			JSONObject scene 		= json.getJSONObject("scene");
			
			if(scene != null){
				
				// Scene fields are read in the order id, type, name, photo; a failure partway
				// leaves the earlier ones updated.
				sceneId 			= scene.getInt("id");
				
				sceneType 			= scene.getInt("type");
				
				sceneName 			= scene.getString("name");
				
				scenePhoto 			= scene.getString("photo");
			}
			
			reason 					= json.getString("reason");
			
			// These are read last, so a body lacking reason or forbid_totime returns false after
			// the user and scene fields were already overwritten. forbidTime then keeps its
			// earlier value.
			forbidTime 				= json.getLong("forbid_totime");
			
		} catch (Exception e) {
			
			return false;
		}
		
		return true;
	}
}
