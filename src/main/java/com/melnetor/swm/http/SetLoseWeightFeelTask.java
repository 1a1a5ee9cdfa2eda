/*
 * Posts one day's weight-loss feedback, namely satiety, ease and free-text feel, keyed by
 * physical_examination_day; success needs no parsing.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 提交会员身体状况的某天的减肥感受
 */
public class SetLoseWeightFeelTask extends PlatformTask {
	
	public SetLoseWeightFeelTask(String day, String satiety, String ease, String feel) {
		bodyKv.put("physical_examination_day", day);
		bodyKv.put("satiety", satiety);
		bodyKv.put("ease", ease);
		bodyKv.put("feel", feel);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/signs/input_feel");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
