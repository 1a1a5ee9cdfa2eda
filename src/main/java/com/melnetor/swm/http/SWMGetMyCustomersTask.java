/*
 * Fetches one page of the member's customers. The size is fixed when the task is built, while
 * page, search info and type are optional body fields set before it runs. A successful reply's
 * "obj" array replaces customerArray.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class SWMGetMyCustomersTask extends PlatformTask {
	/**
	 * Mirrors the page value sent in the body, so a caller can tell which page a finished task
	 * holds.
	 */
	public int page;
	public JSONArray customerArray = new JSONArray();

	public SWMGetMyCustomersTask(int size) {
		bodyKv.put("size", size);
	}

	public void setPage(int page) {
		this.page = page;
		bodyKv.put("page", page);
	}

	public void setInfo(String info) {
		bodyKv.put("info", info);
	}

	public void setType(int type) {
		bodyKv.put("type", type);
	}

	@Override
	protected void parseOk() throws JSONException {
		customerArray = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/member/mycustomers");
	}

}
