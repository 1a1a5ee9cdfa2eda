/*
 * Asks the platform for the latest app version, sending client id 4, the user id and, when a self
 * profile exists, its role. The version, download link and notes from the reply are stored in
 * fields and in preferences.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateTask extends PlatformTask {
	public String updateContent;
	public String updateUrl;
	public int versionCode;

	public boolean isAuto;

	public CheckUpdateTask(boolean isAuto, int userId) {
		this.isAuto = isAuto;
		bodyKv.put("client_id", 4);
		bodyKv.put("userid", userId);
		User user = CommonUtils.getSelfInfo();
		// With no stored self profile, the role key is left out of the request.
		if (user != null) {
			bodyKv.put("role", user.userRole);
		}
	}

	@Override
	protected void parseOk() throws JSONException {
		JSONObject jo = rspJo.getJSONObject("obj");
		// optInt gives 0 when version_code is missing, but a missing down_url or update_info
		// throws here, before any preference is written.
		versionCode = jo.optInt("version_code");
		updateUrl = jo.getString("down_url");
		updateContent = jo.getString("update_info");
		PreferenceHelper.putInt("prefs_last_version", versionCode);
		PreferenceHelper.putString("prefs_down_url", updateUrl);
		PreferenceHelper.putString("prefs_last_update_info", this.updateContent);
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/app/app_upgrade");
	}

}
