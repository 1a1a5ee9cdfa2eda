/*
 * Holds a url and an auto-close time read from a JSON body, where the seconds come from the
 * autoclose key. Both keys are required; otherwise parseMsgBody returns false.
 */
package com.melnetor.swm.model;

import org.json.JSONObject;

public class NotifyVIPUserConfirm extends MsgBase {
	
	public String url;
	
	public int autoCloseSeconds;
		 
	public NotifyVIPUserConfirm(){
		
		super(12);
	}
	
	@Override
	protected void onClone(MsgBase msgBase) {
		
		NotifyVIPUserConfirm vipUserConfirm = (NotifyVIPUserConfirm) msgBase;
		
		url = vipUserConfirm.url;
		
		autoCloseSeconds = vipUserConfirm.autoCloseSeconds;
	}
	
	@Override
	public final boolean parseMsgBody() {
		
		try {
			
			JSONObject json = new JSONObject(body);
			
			url = json.getString("url");
			
			autoCloseSeconds = json.getInt("autoclose");
			
		} catch (Exception e) {
			
			return false;
		}
		
		return true;
	}
}
