/*
 * Requests up to 50 recent friends for the given page. Each "obj" entry's photo, userid, time and
 * realname are mapped into a RecentFriendItem that callers read through getters.
 */
package com.melnetor.swm.http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecentFriendTask extends PlatformTask {
	public ArrayList<RecentFriendItem> list;
	public class RecentFriendItem {

		public String getUserid() {
			return userid;
		}

		public String getPhoto() {
			return photo;
		}

		public String getRealName() {
			return realName;
		}

		public String getTime() {
			return time;
		}

		String userid;
		String photo;
		String realName;
		String time;
	}
	
	public GetRecentFriendTask(int page){

		bodyKv.put("page", page);
		bodyKv.put("size", 50);
	}
	@Override
	protected void parseOk() throws JSONException {
		// A new list is built on every parse, so list is null before the first one. An entry
		// missing any of the four keys throws and leaves the partly filled list in place.
		list = new ArrayList<GetRecentFriendTask.RecentFriendItem>();
		JSONArray array = rspJo.getJSONArray("obj");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			RecentFriendItem item = new RecentFriendItem();
			item.photo = obj.getString("photo");
			item.userid = obj.getString("userid");
			item.time = obj.getString("time");
			item.realName = obj.getString("realname");
			list.add(item);
		}
	}
	@Override
	public String getUrl() {
		return platformServer.concat("/friend/recentfriend");
	}

}
