/*
 * Posts a paged sport-name search to the platform server, with name, page and size carried in the
 * request body.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.mine.health.SportsTodayActivity;

import org.json.JSONException;

/**
 * 搜索和输入运动名称相似的运动详情数据
 */
public class SearchSportTask extends PlatformTask {
	
	public SearchSportTask(String name, String page, String size) {
		bodyKv.put("name", name);
		bodyKv.put("page", page);
		bodyKv.put("size", size);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/signs/search_sport");
	}
	
	@Override
	protected void parseOk() throws JSONException {
		// The result goes into a static field on SportsTodayActivity, so whichever search finishes
		// last overwrites it.
		SportsTodayActivity.searchedSport = rspJo.getJSONArray("obj");
	}
	
}
