/*
 * Posts a user's cycle length, period length and last start date together in one request; the
 * reply is not parsed.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

/**
 * 添加设置经期基本数据
 */
public class SetMenstruationBasicDataTask extends PlatformTask {
	/**
	 * Both day counts are sent as the integers given, with no range check here.
	 */
	public SetMenstruationBasicDataTask(int userid, int twiceGap, int continueDays, String lastHappen) {
		bodyKv.put("userid", userid); // 用户id
		bodyKv.put("twice_gap", twiceGap); // 月经周期，两次月经间的间隔天数
		bodyKv.put("continue_days", continueDays); // 月经持续天数
		bodyKv.put("last_happen", lastHappen); // 上次经期开始日期
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/signs/set_menstruation_info");
	}

	@Override
	protected void parseOk() throws JSONException {

	}

}
