/*
 * Sets whether one plan is collected by posting its string id and an integer collection_status to
 * the member endpoint; the reply is ignored.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 收藏或取消收藏食谱或运动计划
 */
public class SetPlanCollectTask extends PlatformTask {
	
	public SetPlanCollectTask(String id, int collection_status) {
		bodyKv.put("id", id);
		bodyKv.put("collection_status", collection_status);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/member/set_collection");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
