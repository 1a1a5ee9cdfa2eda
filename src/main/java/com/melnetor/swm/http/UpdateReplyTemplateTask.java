/*
 * Sends a reply template's new content by its server id; the id and content are kept so callers
 * can read them back through the getters, and success needs no local step.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * [修改回复模板]
 * 
 */
public class UpdateReplyTemplateTask extends PlatformTask {
	private long svr_id;
	private String new_content;
	
	public UpdateReplyTemplateTask(long svr_id,String new_content) {
		this.svr_id = svr_id;
		this.new_content = new_content;
		bodyKv.put("id", this.svr_id);
		bodyKv.put("content",new_content);
	}
	
	public long getSvrId(){
		return this.svr_id;
	}
	
	public String getContent(){
		return this.new_content;
	}

	@Override
	public String getUrl() {
		return platformServer + "/replytemplate/update_replay";
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
