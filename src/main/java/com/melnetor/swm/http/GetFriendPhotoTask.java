/*
 * Fetches a friend's photo messages and keeps the first image URL of each of the first four
 * messages in imgString.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendPhotoTask extends PlatformTask{

	public String[] imgString = new String[4];
	public GetFriendPhotoTask(int userid, int msg_id, int dire, int size, JSONArray type){
		bodyKv.put("userid", userid);
		bodyKv.put("msg_id", msg_id);
		bodyKv.put("dire", dire);
		bodyKv.put("size", size);
		bodyKv.put("type", type);
	}
	
	@Override
	protected void parseOk() throws JSONException {
		JSONArray ja = rspJo.getJSONObject("obj").getJSONArray("messages");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			JSONArray imgList = jo.getJSONObject("content").getJSONObject("message").getJSONArray("img");
			// Messages past the fourth are still read, so a malformed one throws even though its
			// URL is not kept; slots with no message stay null.
			if(i<4)
				imgString[i] = imgList.getJSONObject(0).getString("url");
		}
	}

	@Override
	public String getUrl() {
		return platformServer + "/message/get_photo";
	}

}
