/*
 * Posts one date's period state for a user as integer type and status values. The date string is
 * sent without parsing, and the response is ignored.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 更新某天的经期状态
 */
public class SetMenstruationDayDataTask extends PlatformTask {
	public SetMenstruationDayDataTask(int userid, String date, int type, int status) {
		bodyKv.put("userid", userid);
		bodyKv.put("date", date);
		bodyKv.put("type", type);
		bodyKv.put("status", status);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/signs/set_menstruation_happen");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
