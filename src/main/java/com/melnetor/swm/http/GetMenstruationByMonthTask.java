/*
 * Fetches menstruation data for one user and one month, splitting the "obj" object into its
 * last_happen, pre, cur and next parts.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取经期信息：年/月
 */
public class GetMenstruationByMonthTask extends PlatformTask {

	public GetMenstruationByMonthTask(int userId, String month) {
		bodyKv.put("userid", userId);
		bodyKv.put("date", month);
	}

	/**
	 * These start as empty JSON values and are replaced only when the matching key is present.
	 * They are therefore non-null after parsing, even when "obj" is an empty array or a key is
	 * missing.
	 */
	public JSONObject lastObject = new JSONObject();
	public JSONObject preObject = new JSONObject();
	public JSONArray curArray = new JSONArray();
	public JSONObject nextObject = new JSONObject();

	@Override
	protected void parseOk() throws JSONException {
		if (rspJo.getString("obj").equals("[]")) {
        } else {
			JSONObject obj = rspJo.getJSONObject("obj");
			if (obj.has("last_happen")) {
				lastObject = obj.getJSONObject("last_happen");
			}
			if (obj.has("pre")) {
				preObject = obj.getJSONObject("pre");
			}
			if (obj.has("cur")) {
				curArray = obj.getJSONArray("cur");
			}
			if (obj.has("next")) {
				nextObject = obj.getJSONObject("next");
			}
		}

	}

	@Override
	public String getUrl() {
		return platformServer.concat("/signs/get_menstruation_bymonth");
	}
}
