/*
 * Saves the order of reply templates by posting a JSON array under the replay key together with an
 * integer content type; nothing is parsed back.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 回复模板排序
 */
public class SetMyQuickReplySortTask extends PlatformTask {
	
	public SetMyQuickReplySortTask(JSONArray replay, int contentType) {
		bodyKv.put("replay", replay);
		bodyKv.put("content_type", contentType);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/replytemplate/set_replay_sort");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
