/*
 * Fetches either the user's own reply templates (issystem 0) or the system ones (issystem 1) for
 * one content type. It asks for page 1 with size 1000 and wraps each entry as a QuickReplyMsg.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.model.QuickReplyMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReplyTemplateTask extends PlatformTask{

	public boolean isMine;
	public ArrayList<QuickReplyMsg> msgs = new ArrayList<QuickReplyMsg>();
	
	private int myid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
	
	public GetReplyTemplateTask(boolean isMine,int type) {
		this.isMine = isMine;
		bodyKv.put("issystem", this.isMine?0:1);
		bodyKv.put("page", 1);
		bodyKv.put("size", 1000);
		bodyKv.put("content_type", type);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		JSONArray array = rspJo.getJSONArray("obj");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			// An entry missing id or content is skipped, and the remaining entries are still
			// parsed.
			try {
				QuickReplyMsg msg = new QuickReplyMsg();
				msg.owner_id = myid;
				msg.svr_id = obj.getLong("id");
				// type records the source: 1 for the user's own templates and 0 for system ones,
				// the same 0 that GetReplySearchTask gives its results.
				msg.type = isMine ? 1 : 0;
				msg.content = obj.getString("content");
				msgs.add(msg);
			} catch (Exception e) {}
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/replytemplate/get_replays");
	}

}
