/*
 * Calls the system group endpoint. parseOk only writes a log line and keeps nothing from the
 * response.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.WLog;

import org.json.JSONException;

public class GetSysGroupsTask extends PlatformTask {
	
	@Override
	protected void parseOk() throws JSONException {
		WLog.i("HttpTask", "get sysgroup");
	}

	@Override
	public String getUrl() {
		return platformServer+"/friend/sysgroup";
	}

}
