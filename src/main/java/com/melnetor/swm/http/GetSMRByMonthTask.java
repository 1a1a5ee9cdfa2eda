/*
 * Requests one user's records for the given date string and keeps the response's "obj" array in
 * curArray. curArray stays an empty array if that read throws.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class GetSMRByMonthTask extends PlatformTask{
	
	public JSONArray curArray = new JSONArray();
	
	public GetSMRByMonthTask(int userid, String date) {
		bodyKv.put("userid", userid);
		bodyKv.put("date", date);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		curArray =  rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/signs/get_smr_bymonth");
	}

}
