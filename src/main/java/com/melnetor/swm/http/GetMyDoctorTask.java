/*
 * Loads the current user's doctors 20 per page and copies six string fields of each "obj" entry
 * into a MyDoctor in doctorList.
 */
package com.melnetor.swm.http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyDoctorTask extends PlatformTask {

	public ArrayList<MyDoctor> doctorList = new ArrayList<MyDoctor>();

	public GetMyDoctorTask() {
	}

	/**
	 * page_size is set together with page, so neither key is sent until a page is chosen.
	 */
	public void setPage(int page) {
		bodyKv.put("page", page);
		bodyKv.put("page_size", 20);
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONArray obj2 = rspJo.getJSONArray("obj");
		// getString throws on any missing key and ends the loop. Doctors read before that entry
		// remain in doctorList.
		for (int i = 0; i < obj2.length(); i++) {
			JSONObject obj = obj2.getJSONObject(i);
			MyDoctor myDoctor = new MyDoctor();
			myDoctor.score = obj.getString("score");
			myDoctor.userid = obj.getString("userid");
			myDoctor.customer_total = obj.getString("customer_total");
			myDoctor.phone = obj.getString("phone");
			myDoctor.realname = obj.getString("realname");
			myDoctor.photo = obj.getString("photo");
			doctorList.add(myDoctor);
		}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/user/mydoctor");
	}

	/**
	 * As a non-static inner class, each MyDoctor needs a GetMyDoctorTask instance to be created.
	 */
	public class MyDoctor {
		public String score;
		public String userid;
		public String customer_total;
		public String phone;
		public String realname;
		public String photo;
	}

}
