/*
 * Fetches one day's health diary and copies it into static fields of HealthDiaryActivity, which
 * act as shared state for that activity to read afterwards. When "obj" is present, the per-meal
 * food arrays, the status strings and the meal times are all copied from it.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.mine.health.HealthDiaryActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSignsTask extends PlatformTask {

	public GetSignsTask(String day) {
		bodyKv.put("physical_examination_day", day);
	}
	@Override
	protected void parseOk() throws JSONException {
		// Without "obj", only jo is reset to null. The meal arrays, statuses and times keep
		// whatever an earlier response left in them.
		if(rspJo.optJSONObject("obj")==null){
			HealthDiaryActivity.jo = null;
		}else{
			HealthDiaryActivity.jo = rspJo.optJSONObject("obj");
			// A response with "obj" but no "eating" object leaves the meal arrays null.
			JSONObject eating = HealthDiaryActivity.jo.optJSONObject("eating");
			if (eating == null) eating = new JSONObject();
			HealthDiaryActivity.breakfast = eating.optJSONArray("breakfast");
			HealthDiaryActivity.lunch = eating.optJSONArray("lunch");
			HealthDiaryActivity.dinner = eating.optJSONArray("dinner");
			HealthDiaryActivity.other = eating.optJSONArray("other");
			// optString returns an empty string for an absent key, so a missing status or time is
			// stored as "" rather than keeping its old value.
			HealthDiaryActivity.dietStatus = HealthDiaryActivity.jo.optString("taday_food_status");
			HealthDiaryActivity.breakfastStatus = HealthDiaryActivity.jo.optString("breakfast_status");
			HealthDiaryActivity.lunchStatus = HealthDiaryActivity.jo.optString("lunch_status");
			HealthDiaryActivity.dinnerStatus = HealthDiaryActivity.jo.optString("dinner_status");
			HealthDiaryActivity.otherStatus = HealthDiaryActivity.jo.optString("other_status");
			HealthDiaryActivity.breakfastTime = HealthDiaryActivity.jo.optString("breakfast_time");
			HealthDiaryActivity.lunchTime = HealthDiaryActivity.jo.optString("lunch_time");
			HealthDiaryActivity.dinnerTime = HealthDiaryActivity.jo.optString("dinner_time");
			HealthDiaryActivity.otherTime = HealthDiaryActivity.jo.optString("other_time");
		}
	}

	
	@Override
	public String getUrl() {
		return platformServer + "/signs/get_signs1";
	}

}
