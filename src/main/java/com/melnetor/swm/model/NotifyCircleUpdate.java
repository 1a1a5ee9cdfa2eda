/*
 * Circle update notice holding a type and, for type 1 only, a user id and photo nested under a
 * "user" object. parseMsgBody and genMsgBody both use that layout.
 */
package com.melnetor.swm.model;

import org.json.JSONObject;

public class NotifyCircleUpdate extends MsgBase {
	
	private int ntype = 0;
	
	private int userid = 0;
	
	private String photo = "";
	
	public NotifyCircleUpdate(){
		
		super(4);
	}
	
	public int getType() {
		
		return ntype;
	}

	public int getUserid() {
		
		return userid;
	}

	public String getPhoto() {
		
		return photo;
	}

	@Override
	protected void onClone(MsgBase msgBase) {
		
		NotifyCircleUpdate update = (NotifyCircleUpdate) msgBase;
		
		ntype 	= update.ntype;
		
		photo	= update.photo;
		
		userid	= update.userid;
	}

	@Override
	public final boolean parseMsgBody() {
		
		try {
			
			JSONObject json = new JSONObject(body);
			
			ntype = json.getInt("type");
			
			// Other types leave userid and photo unchanged.
			if(ntype == 1){
				
				JSONObject img = json.getJSONObject("user");
				
				// Missing nested keys fall back to 0 and an empty string.
				userid = img.optInt("userid", 0);
				
				photo = img.optString("photo", "");
			}
			
		} catch (Exception e) {
			
		}
		
		// Exceptions are swallowed, so this reports success even for a malformed body, and any
		// fields set before the error are kept.
		return true;
	}
	
	@Override
	public final String genMsgBody() {
		
		JSONObject json = new JSONObject();
		
		try {
			
			json.put("type", ntype);
			
			if(ntype == 1){
				
				JSONObject img = new JSONObject();
				
				img.put("userid", userid);
				
				img.put("photo", photo);
				
				json.put("user", img);
			}
			
		} catch (Exception e) {
			
		}
		
		return json.toString();
	}
}
