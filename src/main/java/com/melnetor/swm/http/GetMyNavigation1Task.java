/*
 * Loads the data behind the user's navigation page: the points value and its link, an assistant
 * summary, a menu array, a customer summary with a short customer list, and the first dynamic menu
 * object. Keys read with get methods abort the parse when missing. The assistant block and each
 * customer entry are wrapped in try blocks, so their failures are skipped.
 */
package com.melnetor.swm.http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyNavigation1Task extends PlatformTask {

	public String customerTitle;
	public String customerCount;
	public String promoCount;
	public String integral;  //积分
	public String integralUrl;
	public Assistant assistant = new Assistant();
	public ArrayList<Customer> patients = new ArrayList<Customer>();
	public JSONArray mMenu = new JSONArray();
	public JSONObject dynObject;

	public GetMyNavigation1Task() {
	}

	@Override
	protected void parseOk() throws JSONException {

		JSONObject rlt = rspJo.getJSONObject("obj");
		
		integral = rlt.getString("integral");
		integralUrl = rlt.getString("integral_url");

		// Any failure inside this block is ignored. assistant may then hold only its title and
		// count, and parsing continues with menu_list.
		try {
			JSONObject assistantObj = rlt.getJSONObject("assistant");
			assistant.assistant_title = assistantObj.getString("title");
			assistant.assistant_count = assistantObj.getString("assistant_user_total");
			// When assistant_user is JSON null, getString yields the text "null", so the contact
			// fields are skipped and stay null.
			if (!assistantObj.getString("assistant_user").equals("null")) {
				JSONObject assistantObj2 = assistantObj.getJSONObject("assistant_user");
				if (assistantObj2 != null) {
					assistant.name = assistantObj2.getString("realname");
					assistant.phone = assistantObj2.getString("phone");
					assistant.photo = assistantObj2.getString("photo");
					assistant.userid = assistantObj2.getString("userid");
				}
			}
		}catch (Exception e){
		}


		mMenu = rlt.getJSONArray("menu_list");

		JSONObject patientsObj = rlt.getJSONObject("customer");
		customerTitle = patientsObj.getString("title");
		customerCount = patientsObj.getString("customer_total");
		promoCount = patientsObj.getString("promo_num");
		JSONArray patients_list = patientsObj.getJSONArray("customer_list");
		for (int i = 0, leny = patients_list.length(); i < leny; i++) {
			// A bad entry is skipped without stopping the loop. A customer is added only after all
			// three fields are read.
			try {
				JSONObject patientsMine = patients_list.getJSONObject(i);
				Customer patient = new Customer();
				patient.userid = patientsMine.getString("userid");
				patient.realname = patientsMine.getString("realname");
				patient.photo = patientsMine.getString("photo");
				patients.add(patient);
			} catch (Exception e) {
			}
		}
		

		// An empty myinfo_dyn_menu leaves dynObject null, but a missing key still throws.
		if(rlt.getJSONArray("myinfo_dyn_menu").length()>0){
			dynObject = rlt.getJSONArray("myinfo_dyn_menu").getJSONObject(0);
		}
		
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/user/my_navigation1");
	}

	public class Assistant {
		public String assistant_title;
		public String assistant_count;
		public String name;
		public String photo;
		public String phone;
		public String userid;
	}

	public class Customer {
		public String userid;
		public String realname;
		public String photo;
	}
}
