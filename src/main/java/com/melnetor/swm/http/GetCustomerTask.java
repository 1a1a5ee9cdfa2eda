/*
 * Lists a dietitian's customers from /friend/mycustomer_total, by default page 1 with 20 per page.
 * The setters below add or replace parameters before the request is sent. parseOk rebuilds
 * customerList from the response's "list" array, reading each customer's latest blood sugar, blood
 * pressure and weight entries. It also stores the reported total in the static customerNum.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.model.Customer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomerTask extends PlatformTask {

	/**
	 * Static, so every instance shares it and each successful parse overwrites it.
	 */
	public static int customerNum = 0;

	public int promo_num;
	public ArrayList<Customer> customerList = new ArrayList<Customer>();

	public GetCustomerTask(int userid) {
		bodyKv.put("size", 20);
		bodyKv.put("page", 1);
		bodyKv.put("dietitian_userid", userid);
	}

	@Override
	protected void parseOk() throws JSONException {
		// Cleared first, so a repeated parse replaces the list instead of appending.
		customerList.clear();

		JSONObject jObj = rspJo.getJSONObject("obj");
		customerNum = jObj.getInt("total");
		JSONArray jArray = jObj.getJSONArray("list");
		for(int i = 0; i < jArray.length(); i++)
		{
			JSONObject obj = jArray.getJSONObject(i);
			Customer customer = new Customer();
			customer.userId = obj.optInt("userid");
			customer.sex = obj.optInt("sex");
			customer.realName = obj.getString("realname");
			// An "ilike" of 1 marks the customer as liked; any other or missing value does not.
			if(obj.optInt("ilike")==1){
				customer.isLike = true;
			}else{
				customer.isLike = false;
			}
			customer.initialWeight = (float) obj.getDouble("init_weight");
			// A missing or empty phase gives stage 0; otherwise optInt is used, which also yields
			// 0 for non-numeric text.
			if(!obj.optString("phase").equals("")){
				customer.stage = obj.optInt("phase") ;
			}else{
				customer.stage = 0;
			}
			
			customer.tagString = obj.getString("tag");
			
			// The blood sugar, blood pressure and weight objects are read with getJSONObject, so a
			// customer entry missing any of them throws and ends parsing.
			JSONObject gluJObj = obj.getJSONObject("blood_sugar");
			customer.gluDate = gluJObj.getString("day") ;
			customer.currentGlu = gluJObj.getDouble("val");
			JSONObject bloodJObj = obj.getJSONObject("blood_pressure");
			customer.bpDate = bloodJObj.getString("day");
			customer.hBp = bloodJObj.getInt("h_blood_pressure") ;
			customer.lBp = bloodJObj.getInt("d_blood_pressure");

			JSONObject weightJObj = obj.getJSONObject("weight");
			customer.currentWeight = (float) weightJObj.getDouble("val");
			customer.weightDate = weightJObj.getString("day");
			
			customer.phaseStartDate = obj.getString("phase_start_date");
			customer.startDate = obj.getString("start_date");
			
			customerList.add(customer);
		}
		
	}

	/**
	 * One entry sets the current weight and date with zero change; two entries pass both day and
	 * weight pairs, in array order, to computeWeightChange; any other length leaves the customer
	 * unchanged.
	 */
	private void parseWeightList(Customer customer, JSONArray weightArray) throws JSONException {
		if(weightArray.length() == 1){
			JSONObject obj = weightArray.getJSONObject(0);
			customer.currentWeight = (float) obj.getDouble("weight") ;
			customer.weightDate = obj.getString("day");
			customer.weightChange = 0;
		}else if(weightArray.length() == 2){
			JSONObject obj1 = weightArray.getJSONObject(0);
			JSONObject obj2 = weightArray.getJSONObject(1);
			customer.computeWeightChange(obj1.getString("day"), (float) obj1.getDouble("weight"), obj2.getString("day"), (float) obj2.getDouble("weight"));
		}
	}

	public void setPage(int page){
		bodyKv.put("page", page);
	}

	public void setSize(int size){
		bodyKv.put("size", size);
	}

	public void setLike(boolean like){
		// The boolean is sent as 1 or 0.
		bodyKv.put("ilike", like?1:0);
	}

	public void setStage(int stage){
		bodyKv.put("phase", stage);
	}
	
	public void setPromo_num(int promo_num){
		bodyKv.put("promo_num", promo_num);
	}
	
	public void setRealName(String name){
		bodyKv.put("realname", name);
	}
	
	@Override
	public String getUrl() {
		return platformServer.concat("/friend/mycustomer_total");
	}

}
