/*
 * Fetches comments for a message, sending comment_id as "msgid" together with size, type and an
 * optional page. Each "obj" entry becomes an OpenCommentContent that callers read through getters.
 */
package com.melnetor.swm.http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOpenCommentTask extends PlatformTask {
	public ArrayList<OpenCommentContent> list = new ArrayList<>();

	/**
	 * The fields are package-private so parseOk can fill them directly. Outside the package they
	 * can only be read, through the getters.
	 */
	public class OpenCommentContent {
		String userid;
		String realname;
		String photo;
		public String getUserid() {
			return userid;
		}

		public String getRealname() {
			return realname;
		}

		public String getPhoto() {
			return photo;
		}

		public String getContent() {
			return content;
		}

		public String getTime() {
			return time;
		}
		String content;
		String time;

	}

	public GetOpenCommentTask(String comment_id, int size, int type) {
		bodyKv.put("msgid", comment_id);
		bodyKv.put("size", size);
		bodyKv.put("type", type);
	}
	@Override
	protected void parseOk() throws JSONException {
		// Clearing first means a reused task holds only the latest page. If an entry lacks any of
		// the five keys, the JSONException ends the loop and keeps the entries before it.
		list.clear();
		JSONArray array = rspJo.getJSONArray("obj");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			OpenCommentContent cont = new OpenCommentContent();
			cont.userid = obj.getString("userid");
			cont.realname = obj.getString("realname");
			cont.photo = obj.getString("photo");
			cont.content = obj.getString("content");
			cont.time = obj.getString("time");
			list.add(cont);
		}
	}
	public void setPage(int num){
		bodyKv.put("page",num);
	}


	@Override
	public String getUrl() {

		return platformServer.concat("/message/open_get_comment");
	}
}
