/*
 * Fetches the app cover image and its display time and stores both in preferences as strings.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppCoverTask extends PlatformTask {

    public GetAppCoverTask() {
    }

    @Override
    protected void parseOk() throws JSONException {
        JSONObject obj = rspJo.getJSONObject("obj");
        PreferenceHelper.putString("cover_url", obj.getString("img"));
        // A time outside 0 to 10 is replaced by "3". For example, 15 stores "3", 5 stores "5", and
        // both 0 and 10 are kept as they are.
        if (obj.getInt("time") > 10 || obj.getInt("time") < 0) {
            PreferenceHelper.putString("cover_time", "3");
        } else {
            PreferenceHelper.putString("cover_time", "" + obj.getInt("time"));
        }
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/app/get_cover");
    }
}
