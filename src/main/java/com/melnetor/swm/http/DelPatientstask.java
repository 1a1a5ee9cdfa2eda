/*
 * Sends a user id and a type code to the customer delete endpoint; parseOk is empty, so local data
 * stays unchanged.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
* 功能描述：删除患者
*/
public class DelPatientstask extends PlatformTask{

	
	
	public DelPatientstask(int userId , int type) {
		bodyKv.put("userid", userId);
		bodyKv.put("type", type);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/member/del_customer");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
