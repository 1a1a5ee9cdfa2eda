/*
 * Posts a like value for one recipe id to the platform; the response carries nothing that this
 * task uses.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 对菜谱饮食喜欢与否做修改操作
 */
public class SetFoodLikeTask extends PlatformTask {
	
	public SetFoodLikeTask(int id, int like) {
		bodyKv.put("id", id);
		bodyKv.put("like", like);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/signs/like_food");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
