/*
 * Authenticates against the IM server by sending the link id held in preferences, and stores the
 * token from the reply back into preferences. The helper methods classify an account string as an
 * email address, a mobile number or anything else.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.daltenex.utils.StringUtils;

import java.util.regex.Pattern;

import org.json.JSONException;

public class AuthTask extends IMTask {
	Pattern emailer = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	public AuthTask(String account, String password) {
		nameValuePair.put("linkid", PreferenceHelper.getInt("com.veltefen.xuser.linkid"));
	}

	@Override
	protected void parseOk() throws JSONException {
		PreferenceHelper.putString("com.veltefen.xuser.token", rspJo.getString("token"));
	}

	@Override
	public String getUrl() {
		return imServer.concat("/auth");
	}

	/**
	 * Email is tested first: an email gives 3, a mobile number 2 and anything else 1.
	 */
	private int getTypeByAccount(String account) {
		if (isEmail(account)) {
			return 3;
		}
		if (StringUtils.isMobileNo(account)) {
			return 2;
		}
		return 1;
	}

	public boolean isEmail(String email) {
		if (email == null || "".equals(email)) {
			return false;
		} else {
			email = email.toLowerCase();
			if (email.endsWith(".con")) {
				return false;
			}
			if (email.endsWith(".cm")) {
				return false;
			}
			if (email.endsWith("@gmial.com")) {
				return false;
			}
			if (email.endsWith("@gamil.com")) {
				return false;
			}
			if (email.endsWith("@gmai.com")) {
				return false;
			}
			return emailer.matcher(email).matches();
		}
	}
}
