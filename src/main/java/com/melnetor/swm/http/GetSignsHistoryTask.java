/*
 * Requests a run of daily body records and turns each element of the response's "obj" array into a
 * BodyRecord holding date, weight and calories in and out. A constructor fills the request fields,
 * and parseOk appends the parsed entries to records. An element that cannot be parsed is left out.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.BodyRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSignsHistoryTask extends PlatformTask {
	public ArrayList<BodyRecord> records = new ArrayList<BodyRecord>();
	
	public GetSignsHistoryTask() {
		// The no-argument form sends today's date as "day", formatted yyyy-MM-dd in the device
		// locale, together with a count of 7.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String date = formatter.format(new Date(System.currentTimeMillis()));
		bodyKv.put("day", date);
		bodyKv.put("cnt", 7);
	}
	
	public GetSignsHistoryTask(String date, int count) {
		bodyKv.put("date", date);
		bodyKv.put("cnt", count);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		JSONArray dataList = rspJo.optJSONArray("obj");
		if (dataList == null)
			return;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// A missing or unparseable "day" makes sdf.parse throw, so that element is skipped. A
		// missing weight or calorie value reads as 0.
		for (int i = 0, len = dataList.length(); i < len; i++) {
			JSONObject data = dataList.getJSONObject(i);
			if (data == null)
				continue;
			try {
				BodyRecord record = new BodyRecord();
				record.date = sdf.parse(data.optString("day"));
				record.weight = (float)data.optDouble("weight", 0);
				record.inCalory = data.optInt("in_calorie", 0);
				record.outCalory = data.optInt("out_calorie");
				records.add(record);
			}
			catch (Exception e) {
				continue;
			}
		}
	}

	@Override
	public String getUrl() {
		return platformServer + "/signs/get_signs_history";
	}
}
