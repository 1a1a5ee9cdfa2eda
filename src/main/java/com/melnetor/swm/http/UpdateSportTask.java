/*
 * Sends an edited sport record: id, name, minutes, calories, day and time as given strings, plus a
 * JSON array of picture URLs put into the body as the array; success is not processed.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class UpdateSportTask extends PlatformTask{
	public UpdateSportTask(String id, String sport_name, String sport_minute, String sport_calorie, 
			String sport_day, String sport_time, JSONArray pic_url_arr){
		bodyKv.put("id",id);
		bodyKv.put("sportname",sport_name);
		bodyKv.put("sportminute",sport_minute);
		bodyKv.put("sportcalorie",sport_calorie);
		bodyKv.put("sport_day",sport_day);
		bodyKv.put("sport_time",sport_time);
		bodyKv.put("sport_pic", pic_url_arr);
	}
	public String getUrl() {
		return platformServer + "/signs/update_sport";
	}

	@Override
	protected void parseOk() throws JSONException {
	}
}
