/*
 * Asks the server to unbind a phone number, sending the phone and its verification code; a
 * successful reply needs no local handling.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 解除绑定
 * 
 */
public  class UnBindPhoneTask extends PlatformTask{
	/**
	 * 提交参数: phone, verify_code
	 */
	public UnBindPhoneTask(String phone, String code){

		bodyKv.put("phone", phone);
		bodyKv.put("verify_code", code);
	}
	
	@Override
	public String getUrl() {
		return platformServer + "/user/unbindphone";
	}

	@Override
	protected void parseOk() throws JSONException {
		
	}

}
