/*
 * Submits a user's physical examination report for one day as report text plus a JSON array of
 * images. It follows the same shape as SetInputPhotoTask but posts to input_physical under
 * different field names.
 */
package com.melnetor.swm.http;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 提交添加更新营养评估的体检报告数据
 */
public class SetInputPhysicalTask extends PlatformTask {
	
	public SetInputPhysicalTask(int userid, String physical_examination_day, String physical, JSONArray img) {
		bodyKv.put("userid", userid);
		bodyKv.put("physical_examination_day", physical_examination_day);
		bodyKv.put("physical", physical);
		bodyKv.put("img", img);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/signs/input_physical");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
