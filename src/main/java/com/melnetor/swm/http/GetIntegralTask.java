/*
 * Loads a paged list of point records, turning each "orderList" entry into an Integral whose name
 * is wrapped in a new User, and stores the overall "total" in totalIntegral.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Integral;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIntegralTask extends PlatformTask {

	public ArrayList<Integral> integralList = new ArrayList<Integral>();
	public int totalIntegral;

	public GetIntegralTask() {
		// show_num defaults to 20. setSize writes the same key, so a later call replaces this
		// value.
		bodyKv.put("show_num", 20);
	}

	@Override
	protected void parseOk() throws JSONException {
		// Clearing first keeps a repeated parse from appending to earlier results.
		integralList.clear();
		JSONObject obj = rspJo.getJSONObject("obj");
		// optInt gives 0 when total is absent. The entry fields below likewise fall back to 0 or
		// an empty string.
		totalIntegral = obj.optInt("total");
		JSONArray objs = obj.getJSONArray("orderList");
		for (int i = 0; i < objs.length(); i++) {
			JSONObject jo = objs.getJSONObject(i);
			Integral integral = new Integral();
			User user = new User();
			user.realName = jo.optString("name");
			integral.user = user;
			integral.integral = jo.optInt("saleTotal");
			integral.date = jo.optString("salesDate");
			integralList.add(integral);
		}
	}

	public void setPage(int page) {
		bodyKv.put("page", page);
	}

	public void setSize(int size) {
		bodyKv.put("show_num", size);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/order/get_order_list");
	}
}
