/*
 * Updates the member's profile at /member/updateinfo. Each setter adds one field to the request
 * body, so only fields whose setter was called are sent, and a successful reply is accepted
 * without parsing.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class SWMUpdateInfoTask extends PlatformTask {

	public SWMUpdateInfoTask() {

	}
	
	public void setPhoto(String photoName){
		bodyKv.put("photo", photoName);
	}
	
	public void setRealName(String realName){
		bodyKv.put("realname", realName);
	}
	
	public void setDepartment(String department){
		bodyKv.put("department", department);
	}
	
	public void setSpeciality(String speciality){
		bodyKv.put("speciality", speciality);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/member/updateinfo");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
