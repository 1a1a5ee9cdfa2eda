/*
 * Sends one food entry id for deletion; parseOk is empty, so the reply changes nothing locally.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class DelFoodTask extends PlatformTask {
	
	public DelFoodTask(String sspId){// 饮食id
		bodyKv.put("id", sspId);
	}
	

	@Override
	public String getUrl() {
		return platformServer.concat("/signs/del_food");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
