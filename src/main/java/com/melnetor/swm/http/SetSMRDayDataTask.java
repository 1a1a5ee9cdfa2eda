/*
 * Posts a user id, a date string and an integer type to the server; nothing is done with a
 * successful reply.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class SetSMRDayDataTask extends PlatformTask{

	public SetSMRDayDataTask(int userid, String date, int type) {
		bodyKv.put("userid", userid);
		bodyKv.put("date", date);
		bodyKv.put("type", type);
	}
	
	public String getUrl() {
		return platformServer + "/signs/set_smr_happen";
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
