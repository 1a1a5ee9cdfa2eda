/*
 * Submits one meal time, keyed by a day string and an integer meal type, to the platform update
 * endpoint; nothing is read back.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 提交添加更新吃饭时间
 */
public class SetEatTimeTask extends PlatformTask {
	
	public SetEatTimeTask(String eating_day, int eating_type, String eating_time) {
		bodyKv.put("eating_day", eating_day);
		bodyKv.put("eating_type", eating_type);
		bodyKv.put("eating_time", eating_time);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/signs/update_eatingtime");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
