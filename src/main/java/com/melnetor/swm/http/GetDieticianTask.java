/*
 * Asks the platform for the current user's dietician, keeps that user id in dietid and copies it
 * onto the User returned by CommonUtils.getSelfInfo when there is one.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDieticianTask extends PlatformTask {
	private int dietid = 0;
	private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();
	
	public int getDietid() {
		return dietid;
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject jo = rspJo.getJSONObject("obj");
		// A missing or non-numeric "dietician_userid" yields 0, so getDietid reports 0 both before
		// parsing and when the field is absent.
		dietid = jo.optInt("dietician_userid", 0);
		User user = CommonUtils.getSelfInfo();
		if(user != null) {
			user.dietitian = dietid;
		}
	}

	@Override
	public String getUrl() {
		return platformServer + "/user/get_dietician";
	}

}
