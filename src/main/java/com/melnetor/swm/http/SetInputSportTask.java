/*
 * Creates or updates one sport record by posting its dictionary id, record id, name, minutes,
 * calories, day and a JSON array of pictures. Every value except the pictures is passed as a
 * string, and the response is not parsed.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 提交或更新运动（手动或摇一摇熟身）
 */
public class SetInputSportTask extends PlatformTask {

	public SetInputSportTask(String sport_dictionary_id, String id, String sportname, String sportminute,
			String sportcalorie, String sport_day, JSONArray sport_pic) {
		bodyKv.put("sport_dictionary_id", sport_dictionary_id);
		bodyKv.put("id", id);
		bodyKv.put("sportname", sportname);
		bodyKv.put("sportminute", sportminute);
		bodyKv.put("sportcalorie", sportcalorie);
		bodyKv.put("sport_day", sport_day);
		bodyKv.put("sport_pic", sport_pic);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/signs/input_sport");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
