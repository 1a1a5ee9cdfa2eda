/*
 * Sends a like flag for the item with the given id; the reply body is not read on success.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class SetSportLikeTask extends PlatformTask{
	public SetSportLikeTask(int id, int islike){
		bodyKv.put("id", id);
		bodyKv.put("like", islike);
	}
	public String getUrl() {
		return platformServer + "/signs/like_sport";
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
