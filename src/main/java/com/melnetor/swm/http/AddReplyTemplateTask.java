/*
 * Saves a reply template's content and content type on the server, then exposes the sent content
 * and the server id that the reply assigns.
 */
package com.melnetor.swm.http;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReplyTemplateTask extends PlatformTask {
	private String content;

	/**
	 * Stays 0 until parseOk reads obj.id from the reply, so getSvrId is only meaningful after that
	 * has run.
	 */
	private long svr_id = 0;

	public AddReplyTemplateTask(String content, int type) {
		this.content = content;
		bodyKv.put("content", this.content);
		bodyKv.put("content_type", type);
	}
	
	public long getSvrId(){
		return svr_id;
	}
	
	public String getContent(){
		return content;
	}
	@Override
	protected void parseOk() throws JSONException {
		JSONObject rltJo = rspJo.getJSONObject("obj");
		svr_id = rltJo.getLong("id");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/replytemplate/add_replay");
	}

}
