/*
 * Fetches a customer's weight, waist or hip history from the platform server and turns it into
 * chart data on a Customer. A constructor fills the request body with userid, size and day, and
 * getUrl picks the endpoint from type. parseOk reads the response's "obj" and stores the goal and
 * warning weights. It then packs every non-"0.0" reading into customer.weightRecord as parallel
 * value and day rows. Finally it derives topValue and downValue as axis bounds from the smallest
 * and largest reading.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;
import com.melnetor.swm.utils.StringParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeightHistoryTask extends PlatformTask {
	/**
	 * Selects the endpoint in getUrl: 2 is waist, 3 is hip, and any other value is weight.
	 */
	int type;
	/**
	 * Results are written into this object; the first constructor creates a fresh Customer, while
	 * the second writes into the caller's instance.
	 */
	public Customer customer;

	/**
	 * Running statistics that start at zero and accumulate over one parseOk call.
	 */
	private Float maxWeight = 0f;
	private Float minWeight = 0f;
	private Float totalWeight = 0f;

	public GetWeightHistoryTask(int idx, String day, int size, int type) {
		this.type = type;
		customer = new Customer();
		bodyKv.put("userid", idx);
		bodyKv.put("size", size);
		bodyKv.put("day", day);
	}

	/**
	 * Request size is fixed at 30 entries for this constructor.
	 */
	public GetWeightHistoryTask(Customer customer, String day, int type) {
		this.customer = customer;
		this.type = type;
		bodyKv.put("userid", customer.userId);
		bodyKv.put("size", 30);
		bodyKv.put("day", day);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		JSONArray arr = obj.getJSONArray("detail_weight");
		// Counts the entries whose weight string is not exactly "0.0", so the rows have no gaps.
		// For example, 5 entries with 2 zero readings give len 3. The match is textual, so "0" or
		// "0.00" would be kept.
		int len = arr.length();
		for(int i = 0; i < arr.length(); i++) {
			if(arr.getJSONObject(i).optString("weight").equals("0.0")) {
				len -= 1;
			}
		}
		customer.goalWeight = obj.optString("goal_weight");
		customer.upWorning = obj.optString("weight_top");
		customer.downWorning = obj.optString("weight_lower");
		// Row 0 holds weight strings and row 1 holds the matching day strings at the same index.
		customer.weightRecord = new String[2][len];
		// Advances only for kept entries, so the kept readings pack to the front in response
		// order.
		int index = -1;// 控制体重数据维度
		for(int i = 0; i < arr.length(); i++) {
			if(!arr.getJSONObject(i).optString("weight").equals("0.0")) {
				index += 1;
			}else{
				continue;
			}
			if(StringParser.toFloat(arr.getJSONObject(i).optString("weight")) > maxWeight) {
				maxWeight = StringParser.toFloat(arr.getJSONObject(i).optString("weight"));
			}

			customer.weightRecord[0][index] = arr.getJSONObject(i).optString("weight");
			customer.weightRecord[1][index] = arr.getJSONObject(i).optString("day");
		}
		// With no kept readings the chart falls back to the fixed bounds 60 to 80.
		if(customer.weightRecord[0].length>0){
			if(customer.weightRecord[0][0]!=null){
				maxWeight = StringParser.toFloat(customer.weightRecord[0][0]);
				minWeight = StringParser.toFloat(customer.weightRecord[0][0]);

				for(int i = 0; i < customer.weightRecord[0].length; i++) {
					if(customer.weightRecord[0][i]!=null){
						if(StringParser.toFloat(customer.weightRecord[0][i]) > maxWeight) {
							maxWeight = StringParser.toFloat(customer.weightRecord[0][i]);
						}

						if(StringParser.toFloat(customer.weightRecord[0][i]) < minWeight) {
							minWeight = StringParser.toFloat(customer.weightRecord[0][i]);
						}
						totalWeight += StringParser.toFloat(customer.weightRecord[0][i]);
					}
				}

				// Equal min and max, as with a single reading, get plus or minus 3 of padding, so
				// 70 gives 67 to 73. Otherwise the padding is a fifth of the range: min 60 and max
				// 70 give 58 to 72.
				if(maxWeight.equals(minWeight)) {
					customer.topValue = maxWeight + 3;
					customer.downValue = minWeight - 3;
				}else{
					customer.topValue = (float) (maxWeight + (maxWeight-minWeight)/5.0);
					customer.downValue = (float) (minWeight - (maxWeight-minWeight)/5.0);
				}
			}else{
				customer.topValue = 80;
				customer.downValue = 60;
			}
		}else{
			customer.topValue = 80;
			customer.downValue = 60;
		} 
	}

	@Override
	public String getUrl() {
		// The first branch returns, so the following independent if behaves like an else-if.
		if(type==2){
			return platformServer.concat("/friend/waist_histroy");
		}if(type==3){
			return platformServer.concat("/friend/hip_histroy");
		}else{
			return platformServer.concat("/friend/weight_histroy_new");
		}
	}

}
