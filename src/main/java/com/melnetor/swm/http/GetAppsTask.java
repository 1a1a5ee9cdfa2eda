/*
 * Reads download links per platform from the reply and saves the android and ios down_url values
 * in preferences.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppsTask extends PlatformTask {
    public GetAppsTask() {
    }

    @Override
    protected void parseOk() throws JSONException {
        JSONArray jarr = rspJo.getJSONArray("obj");
        for (int i = 0; i < jarr.length(); i++) {
            JSONObject jo = jarr.getJSONObject(i);
            String os = jo.optString("os");
            // The os match ignores case, and entries for other systems are skipped. A later entry
            // for the same system overwrites an earlier one.
            if ("android".equalsIgnoreCase(os)) {
                PreferenceHelper.putString("prefs_android_url", jo.getString("down_url"));
            } else if ("ios".equalsIgnoreCase(os)) {
                PreferenceHelper.putString("prefs_ios_url", jo.getString("down_url"));
            }
        }
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/app/get_app");
    }
}
