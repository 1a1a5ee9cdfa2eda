/*
 * Posts a notice text for the given group id to the group add-notice endpoint; the reply is not
 * parsed.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class AddGroupNoticeTask extends PlatformTask {
	public AddGroupNoticeTask(int groupId,String notice){
		bodyKv.put("group_id", groupId);
		bodyKv.put("notice", notice);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/group/add_notice");
	}

	@Override
	protected void parseOk() throws JSONException {
	}

}
