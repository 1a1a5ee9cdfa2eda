/*
 * Loads one customer's body-sign record for a given day from /friend/signs. The values are written
 * straight into the Customer passed to the constructor, so the caller sees them through its own
 * reference. Empty strings from the server become defaults: 0 for waist, hip and blood sugar, -1
 * for vitamin, satiety and ease, and a placeholder text for today's weight.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.model.Customer;
import com.melnetor.swm.utils.StringParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomerSignsTask extends PlatformTask {

	/**
	 * The same object the caller passed in; parseOk changes it in place.
	 */
	public Customer customer;
	 //	调用API /friend/signs 根据用户的UserID和日期，来获取用户的体征数据（体重、血糖、血压、腰臀、大小便、饮酒、吃维生素等）。
	 //并且，获得客户的手机号码和客户的“是否是点赞过的”状态。
	public GetCustomerSignsTask(Customer customer, String day) {
		this.customer = customer;
		bodyKv.put("userid", customer.userId);
		bodyKv.put("day", day);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject obj = rspJo.getJSONObject("obj");
		customer.tel = obj.getString("phone");
		
		if(obj.getInt("ilike")==1){
			customer.isLike = true;
		}else{
			customer.isLike = false;
		}
		
		customer.signsStatus = obj.getString("signs_status");

		// getString throws when the key is absent, so these empty checks handle only fields that
		// are present but empty.
		if(obj.getString("waist").equals("")){
			customer.waist = 0;
		}else{
			customer.waist = Double.valueOf(obj.getString("waist"));
		}
		if(obj.getString("now_weight").equals("")){
			// This literal also serves as the marker tested further down to skip the weight-change
			// calculation.
			customer.todayWeight = "无记录";
		}else{
			customer.todayWeight = obj.optString("now_weight");
		}
		customer.pb = obj.optInt("pb",0);
		if(obj.getString("hip").equals("")){
			customer.hip = 0;
		}else{
			customer.hip = Double.valueOf(obj.getString("hip"));
		}
		// A missing "bm" or "piss" gives -1, and a missing "drink" gives 0.
		customer.oic = obj.optInt("bm",-1);
		customer.bmi = obj.getString("bmi");
		customer.initialWeight = StringParser.toFloat(obj.optString("weight"));
		customer.piss = obj.optInt("piss",-1);
		customer.drink = obj.optInt("drink",0);
		customer.lBp = obj.optInt("d_blood_pressure");
		customer.hBp = obj.optInt("h_blood_pressure");
		
		if(obj.getString("blood_sugar").equals("")){
			customer.currentGlu = 0;
		}else{
			customer.currentGlu = Double.parseDouble(obj.getString("blood_sugar"));
		}
		
		if(obj.optString("vitamin").equals("")){
			customer.addVitamin = -1;
		}else{
			customer.addVitamin = StringParser.toInt(obj.optString("vitamin"));
		}
		
		if(!customer.todayWeight.equals("无记录")){
			// The change is today's weight minus the starting "weight" field; for example, 71.5
			// and 75.0 give -3.5.
			customer.weightChange = (float) (Double.parseDouble(customer.todayWeight)-Double.parseDouble(obj.getString("weight")));
		}else{
			customer.weightChange = 0;
		}
		
		customer.startDate = obj.getString("start_date");
		customer.phaseStartDate = obj.getString("phase_start_date");
		customer.triglycerides = obj.getString("triglycerides");
		customer.cholesterol = obj.getString("cholesterol");
		customer.feel = obj.getString("feel");
		
		// Empty satiety or ease becomes -1; otherwise getInt reads the value, which must then be
		// numeric.
		if(TextUtils.isEmpty(obj.getString("satiety"))){
			customer.baofugan = -1;
		}else{
			customer.baofugan = obj.getInt("satiety");
		}
		
		if(TextUtils.isEmpty(obj.getString("ease"))){
			customer.qingsongchengdu = -1;
		}else{
			customer.qingsongchengdu = obj.getInt("ease");
		}
		
		// Only the exact text "1" sets isOtherInfo; any other value clears it.
		if(obj.getString("otherinfo")!=null && obj.getString("otherinfo").equals("1")){
			customer.isOtherInfo = true;
		}else{
			customer.isOtherInfo = false;
		}
		
		customer.otherunnormal = obj.getString("other");
		
		customer.expertComment = obj.getString("expert_comment");
		customer.expertVoiceComment = obj.getString("expert_comment_audio");
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/friend/signs");
	}

}
