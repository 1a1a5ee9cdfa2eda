/*
 * Submits a user's photo record for one examination day. The day, a description and a JSON array
 * of pictures are posted to the platform, and nothing is parsed from the reply.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 提交添加更新营养评估的体检报告数据
 */
public class SetInputPhotoTask extends PlatformTask {
	
	public SetInputPhotoTask(int userid, String physical_examination_day, String des, JSONArray pic) {
		bodyKv.put("userid", userid);
		bodyKv.put("physical_examination_day", physical_examination_day);
		bodyKv.put("des", des);
		bodyKv.put("pic", pic);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/signs/input_photo");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
