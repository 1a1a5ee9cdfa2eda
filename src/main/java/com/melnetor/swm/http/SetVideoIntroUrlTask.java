/*
 * Sends a video URL to the server under the key video; a successful reply is not processed any
 * further.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 
 * 保存视频url到服务器
 * 
 */
public  class SetVideoIntroUrlTask extends PlatformTask{

	public SetVideoIntroUrlTask(String url){
		bodyKv.put("video", url);
	}
	@Override
	public String getUrl() {
		return platformServer + "/member/video";
	}
	@Override
	protected void parseOk() throws JSONException {
	}
}
