/*
 * Doctor profile notice carrying the doctor's id, name, photo, title, hospital, department, a tip
 * and an online flag, all parsed from a JSON body.
 */
package com.melnetor.swm.model;

import org.json.JSONObject;

public class NotifyDoctorOnline extends MsgBase {
	
	public int userid;
	
	public String avator;
	
	public String name;
	
	public String label;
	
	public String hospitialName;
	
	public String departmentName;
	
	public String tip;
	
	public int online;
	
	public NotifyDoctorOnline(){
		
		super(9);
	}
	
	@Override
	protected void onClone(MsgBase msgBase) {
		
		NotifyDoctorOnline doctor = (NotifyDoctorOnline) msgBase;
		
		userid = doctor.userid;
		
		avator = doctor.avator;
		
		name	= doctor.name;
		
		label	= doctor.label;
		
		hospitialName	= doctor.hospitialName;
		
		departmentName = doctor.departmentName;
		
		tip = doctor.tip;
		
		online = doctor.online;
	}
	
	@Override
	public final boolean parseMsgBody() {
		
		try {
			
			JSONObject json = new JSONObject(body); 
			
			// All eight keys are required. The JSON keys realname, photo and title land in name,
			// avator and label. A missing key returns false, with the fields read before it
			// already overwritten.
			userid = json.getInt("userid");
			
			name = json.getString("realname");
			
			avator = json.getString("photo");
			
			label = json.getString("title");
			
			hospitialName = json.getString("hospital");
			
			departmentName = json.getString("department");
			
			tip = json.getString("tip");
			
			online = json.getInt("online");
			
		} catch (Exception e) {
			
			return false;
		}
		
		return true;
	}
}
