/*
 * Reads a user's menstruation settings and copies twice_gap, continue_days and last_happen from
 * the response into three preference keys.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMenstruationBasicDataTask extends PlatformTask {

	public GetMenstruationBasicDataTask(int userId) {
		bodyKv.put("userid", userId);
	}

	@Override
	protected void parseOk() throws JSONException {
		// An empty array in "obj" reads back as "[]" through getString. In that case both ints are
		// set to -1 and the date to an empty string, and no fields are read.
		if (rspJo.getString("obj").equals("[]")) {
			PreferenceHelper.putInt("prefs_menstruation_cycle", -1);
			PreferenceHelper.putInt("prefs_menstruation_days", -1);
			PreferenceHelper.putString("prefs_menstruation_last_date",
					"");
		} else {
			// getString and getInt throw when a key is missing, so preferences written before the
			// failing key keep their new values and the later ones keep their old values.
			JSONObject obj = rspJo.getJSONObject("obj");
			if (obj.getString("twice_gap") != null) {
				PreferenceHelper.putInt("prefs_menstruation_cycle",
						obj.getInt("twice_gap"));
			}
			if (obj.getString("continue_days") != null) {
				PreferenceHelper.putInt("prefs_menstruation_days",
						obj.getInt("continue_days"));
			}
			if (obj.getString("last_happen") != null) {
				PreferenceHelper.putString(
						"prefs_menstruation_last_date",
						obj.getString("last_happen"));
			}
		}

	}

	@Override
	public String getUrl() {
		return platformServer.concat("/signs/get_menstruation_info");
	}

}
