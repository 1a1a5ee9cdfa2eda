/*
 * Fetches a page of photo history and keeps the server's "obj" array as it is in result, with no
 * per-item parsing.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

public class GetHistoryPhotoTask extends PlatformTask {
	
	public GetHistoryPhotoTask(){}
	
	public JSONArray result;
	
	/**
	 * Without this call the request carries no page, size or type keys.
	 */
	public void setPage(int page, int size, int type){
		bodyKv.put("page", page);
		bodyKv.put("size", size);
		bodyKv.put("type", type);
	}

	@Override
	protected void parseOk() throws JSONException {
		result = rspJo.getJSONArray("obj");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/signs/get_photo_history");
	}
}
