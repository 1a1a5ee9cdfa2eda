/*
 * Parses the navigation response's "obj" object into four independent groups: news items, experts,
 * customer counts with recent customers, and assistant details. Each group is parsed inside its
 * own try block. A missing or malformed group therefore leaves its fields at their initial values
 * while the other groups still fill. Callers read the public fields after parseOk has run, and
 * getUrl points the request at /user/my_navigation on platformServer.
 */
package com.melnetor.swm.http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyNavigationTask extends PlatformTask{

	/**
	 * The three lists are only appended to and never cleared, so parsing twice on one instance
	 * adds the items again.
	 */
	public ArrayList<ExpertInfo> experts = new ArrayList<ExpertInfo>();
	public ArrayList<PatientInfo> patients = new ArrayList<PatientInfo>();
	public ArrayList<HealthNews> healthNews = new ArrayList<HealthNews>();
	
	public int patients_total=0;
	public int patients_month=0;
	public String patients_title="";
	
	public int assistUserId=0;
	public String assistName="";
	public String assistPhone="";
	/**
	 * These two start as null, unlike assistName and assistPhone, which start as "". Callers must
	 * expect null here when the assistant block is absent.
	 */
	public String assistPhoto;
	public String assistTitle;
	
	public class ExpertInfo{
		public int userid;
		public String realname;
		public String photo;
		public String url;
	}
	
	public class PatientInfo{
		public int userid;
		public String name;
	}
	
	public class HealthNews{
		public String url;
		public String title;
		public String desc;
		public String bthumb;
	}
	
	@Override
	protected void parseOk() throws JSONException {
		// A missing "obj" throws JSONException out of parseOk. The failures of the four groups
		// below are caught and do not propagate.
		JSONObject obj = rspJo.getJSONObject("obj");
		try {
			parseNews(obj.getJSONArray("news"));
		} catch (Exception e) {}
		try {
			parseExpers(obj.getJSONArray("experts"));
		} catch (Exception e) {}
		try {
			parsePatient(obj.getJSONObject("customer"));
		} catch (Exception e) {}
		try {
			parseAssistant(obj.getJSONObject("assistant"));
		} catch (Exception e) {}
	}

	/**
	 * An item needs only "url"; title, description and bthumb fall back to "". A bad entry is
	 * skipped and the loop goes on to the next one.
	 */
	private void parseNews(JSONArray arr) {
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject one = arr.getJSONObject(i);
				HealthNews item = new HealthNews();
				item.url = one.getString("url");
				item.title = one.optString("title","");
				item.desc = one.optString("description","");
				item.bthumb = one.optString("bthumb", "");
				healthNews.add(item);
			} catch (Exception e) {}
		}
	} 
	
	/**
	 * All four keys are required. add runs only after every read succeeds, so an entry missing any
	 * key is dropped whole.
	 */
	private void parseExpers(JSONArray arr) {
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject one = arr.getJSONObject(i);
				ExpertInfo exper = new ExpertInfo();
				exper.userid = one.getInt("userid");
				exper.realname  = one.getString("realname");
				exper.photo = one.getString("photo");
				exper.url = one.getString("url");
				experts.add(exper);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * The three counters are read separately. The new_customer loop shares one try, so the first
	 * bad entry ends the loop and keeps the patients already added.
	 */
	private void parsePatient(JSONObject obj) {
		try {
			patients_total = obj.getInt("customer_total");
		} catch (Exception e) {}
		try {
			patients_month = obj.getInt("the_month_total");
		} catch (Exception e) {}
		try {
			patients_title = obj.getString("title");
		} catch (Exception e) {}
		try {
			JSONArray arr = obj.getJSONArray("new_customer");
			int len = arr.length();
			for (int i = 0; i < len; i++) {
				JSONObject one = arr.getJSONObject(i);
				PatientInfo patient = new PatientInfo();
				patient.userid = one.getInt("userid");
				patient.name = one.getString("realname");
				patients.add(patient);
			}
		} catch (Exception e) {}
	}

	/**
	 * All six reads share one try. If "title" is present but assistant_user lacks "phone", then
	 * assistTitle, assistUserId and assistName are set while assistPhone and assistPhoto keep
	 * their previous values.
	 */
	private void parseAssistant(JSONObject obj) {
		try {
			assistTitle = obj.getString("title");
			JSONObject auObj = obj.getJSONObject("assistant_user");
			assistUserId = auObj.getInt("userid");
			assistName = auObj.getString("realname");
			assistPhone = auObj.getString("phone");
			assistPhoto = auObj.getString("photo");
		} catch (Exception e) {}
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/user/my_navigation");
	}

}
