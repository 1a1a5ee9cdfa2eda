/*
 * Queries patient statistics from /member/statistics. The page size is set when the task is built,
 * and each setter adds one optional filter to the request body: page, search text, month,
 * start/end range, field or mode. A successful reply's "obj" array replaces
 * patientsStatisticsArray.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class SWMGetPatientsStatisticsTask extends PlatformTask {
	String field;
	/**
	 * Starts at 1 locally, but "mode" is only sent if setMode is called. So getMode can return 1
	 * for a request that carried no mode.
	 */
	int mode = 1;
	public JSONArray patientsStatisticsArray = new JSONArray();

	public SWMGetPatientsStatisticsTask(int size) {
		bodyKv.put("size", size);
	}
	public void setPage(int page) {
		bodyKv.put("page", page);
	}

	public void setInfo(String info) {
		bodyKv.put("info", info);
	}

	public void setSearchMonth(int month) {
		bodyKv.put("month", month);
	}
	public void setTimeSection(String start,String end) {
		bodyKv.put("start", start);
		bodyKv.put("end", end);
	}
	/**
	 * field and mode are also kept in fields, so callers can read back what a finished task asked
	 * for.
	 */
	public void setField(String field) {
		this.field = field;
		bodyKv.put("field", field);
	}
	public void setMode(int mode) {
		this.mode = mode;
		bodyKv.put("mode", mode);
	}
	public String getField() {
		return field;
	}
	public int getMode() {
		return mode;
	}
	@Override
	protected void parseOk() throws JSONException {
		patientsStatisticsArray = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/member/statistics");
	}
}
