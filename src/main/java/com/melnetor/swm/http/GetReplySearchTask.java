/*
 * Searches reply templates by keyword and content type. Each result becomes a QuickReplyMsg that
 * carries the current user's id as owner and is marked type 0.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.model.QuickReplyMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReplySearchTask extends PlatformTask{

	public ArrayList<QuickReplyMsg> msgs = new ArrayList<QuickReplyMsg>();
	
	/**
	 * The id is read from preferences once, when the task is created, so every message this
	 * instance parses gets the same owner_id.
	 */
	private int myid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
	
	public GetReplySearchTask(String keyword,int type) {
		bodyKv.put("keyword", keyword);
		bodyKv.put("content_type", type);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		JSONArray array = rspJo.getJSONArray("obj");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			// The try covers one entry, so a missing id or content skips only that entry. A
			// non-object entry fails at getJSONObject, outside the try, and throws.
			try {
				QuickReplyMsg msg = new QuickReplyMsg();
				msg.owner_id = myid;
				msg.svr_id = obj.getLong("id");
				msg.type = 0;
				msg.content = obj.getString("content");
				msgs.add(msg);
			} catch (Exception e) {}
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/replytemplate/search_replays");
	}

}
