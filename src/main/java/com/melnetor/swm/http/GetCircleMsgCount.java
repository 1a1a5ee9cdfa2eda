/*
 * Reads the circle counters from /message/getmessagecount into static fields of MainTabActivity.
 * The comment count is added to circleCommentCount. When a message_new block is present, its
 * author is stored in the public fields, hasCircleMsg is set and circleUpdate is cleared.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.MainTabActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCircleMsgCount extends PlatformTask {

	public int last_userid=0;
	public String last_userphoto="";
	public String last_name="";

	public GetCircleMsgCount(){

	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = this.rspJo.getJSONObject("obj");
		JSONObject cnt = obj.getJSONObject("msgCount");
		// The count is added rather than assigned, so counts from repeated successful calls pile
		// up in the static counter.
		MainTabActivity.circleCommentCount += cnt.optInt("msgComment", 0);
		JSONObject last = cnt.optJSONObject("message_new");
		if(last!=null){
			last_userid = last.getInt("userid");
			last_userphoto = last.getString("photo");
			last_name = last.getString("realname");
			MainTabActivity.hasCircleMsg = true;
			MainTabActivity.circleUpdate = false;
		}
	}

	@Override
	protected void parseError() {
		super.parseError();
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/getmessagecount");
	}

}
