/*
 * Sends a day string together with a JSON array of eating entries, put into the body as the array
 * itself; success does nothing locally.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class SetUpdateEatingTask extends PlatformTask {
	public SetUpdateEatingTask(String eating_day, JSONArray arr) {
		bodyKv.put("eating_day", eating_day);
		bodyKv.put("eating_list", arr);
	}

	public String getUrl() {
		return platformServer + "/signs/update_eating1";
	}

	@Override
	protected void parseOk() throws JSONException {
	}
}
