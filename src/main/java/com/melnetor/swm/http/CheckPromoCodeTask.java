/*
 * Asks whether a promo code exists; isExist is set true only when the reply's obj.exist equals 1,
 * and it stays false otherwise.
 */
package com.melnetor.swm.http;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPromoCodeTask extends PlatformTask {
	public boolean isExist = false;

	public CheckPromoCodeTask(String promoCode) {
		bodyKv.put("promo_code", promoCode);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		isExist = obj.getInt("exist") == 1;
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/user/check_promo");
	}

}
