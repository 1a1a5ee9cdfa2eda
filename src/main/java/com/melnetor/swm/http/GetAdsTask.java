/*
 * Loads banner entries and keeps the url of each one in urlList, in reply order.
 */
package com.melnetor.swm.http;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdsTask extends PlatformTask {

    public ArrayList<String> urlList = new ArrayList<String>();

    public GetAdsTask() {
    }

    @Override
    protected void parseOk() throws JSONException {
        JSONArray jaResult = rspJo.getJSONArray("obj");
        for (int i = 0; i < jaResult.length(); i++) {
            JSONObject jtmp = jaResult.getJSONObject(i);
            // getString throws if an entry lacks url. The loop then stops, and urlList keeps only
            // the entries read before that one.
            urlList.add(jtmp.getString("url"));
        }
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/app/get_msg_banner");
    }
}
