/*
 * Uploads a new circle cover URL and, once the server reports success, caches that URL in
 * preferences.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;

import org.json.JSONException;

/**
 * 设置朋友圈封面
 */
public class SetFriendCircleCoverTask extends PlatformTask {
	private String mUrl;
	
	public SetFriendCircleCoverTask(String url) {
		mUrl = url;
		bodyKv.put("cover", mUrl);
	}

	@Override
	protected void parseOk() throws JSONException {
		// The key ends with the current user id, so each account on the device keeps its own
		// cover.
		PreferenceHelper.putString("prefs_circle_cover" + PreferenceHelper.getInt("com.veltefen.xuser.userid"), mUrl);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/message/set_message");
	}

}
