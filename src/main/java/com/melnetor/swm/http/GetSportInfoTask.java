/*
 * Loads a customer's sports for a given day and writes them onto the Customer passed to the
 * constructor. The caller reads the result through that object, not through the task.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;
import com.melnetor.swm.model.Sport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSportInfoTask extends PlatformTask{
	private Customer customer;
	
	public GetSportInfoTask(Customer customer,String day){
		this.customer = customer;
		bodyKv.put("userid",customer.userId);
		bodyKv.put("day",day);
	}
	
	@Override
	protected void parseOk() throws JSONException {

		// The list is replaced by a new empty one before "obj" is read. A response without "obj"
		// therefore leaves customer.sports empty instead of holding the old entries.
		customer.sports = new ArrayList<Sport>();
		JSONArray sp =  rspJo.getJSONArray("obj");
		customer.sports.clear();
		for(int i=0;i<sp.length();i++){
			JSONObject item = sp.getJSONObject(i);
			Sport newsport = new Sport();
			newsport.amount = item.optInt("amount");
			// A missing amount reads as 0 and a missing calorie as 0.0. sport_pic is kept as its
			// raw string.
			newsport.calorie = item.optDouble("calorie",0);
			newsport.name = item.optString("name");
			newsport.unit = item.optString("unit");
			newsport.imgJasonarray = item.optString("sport_pic");
			newsport.customType = item.optString("custom");
			customer.sports.add(newsport);
		}
	}

	@Override
	public String getUrl() {
		return platformServer+"/friend/sport_info";
	}

}
