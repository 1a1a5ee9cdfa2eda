/*
 * Posts the user's tag list as a JSON array under my_tag_list; the response is not used.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 设置我的分类对象
 */
public class SetMyTagTask extends PlatformTask {
	
	public SetMyTagTask(JSONArray my_tag_list) {
		bodyKv.put("my_tag_list", my_tag_list);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/cms/set_mytag");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
