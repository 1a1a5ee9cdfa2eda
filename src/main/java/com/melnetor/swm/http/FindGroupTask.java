/*
 * Searches groups by a text value and builds a Group for each entry in the reply's obj array.
 * Missing text fields fall back to "" through optString, and missing number fields fall back to 0
 * through optInt.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.model.Group;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class FindGroupTask extends PlatformTask {

    public ArrayList<Group> groupList = new ArrayList<Group>();

    public FindGroupTask(String str) {
        bodyKv.put("serch_val", str);
    }

    @Override
    protected void parseOk() throws JSONException {
        JSONArray groups = rspJo.getJSONArray("obj");
        for (int i = 0; i < groups.length(); i++) {
            Group group = new Group();
            JSONObject groupJo = groups.getJSONObject(i);
            group.groupId = groupJo.optInt("id");
            group.groupName = groupJo.optString("group_name");
            group.groupIntro = groupJo.optString("group_description");
            group.groupAvatar = groupJo.optString("photo");
            group.createUserId = groupJo.optInt("userid");
            group.userCnt = groupJo.optInt("group_user_cnt");
            // getString throws if dieter_userid is absent, which ends the whole parse. An empty
            // string maps to 0. Any other value must parse as an int, so "12" gives 12, and a
            // non-numeric value throws.
            if (TextUtils.isEmpty(groupJo.getString("dieter_userid"))) {
                group.dieter_userid = 0;
            } else {
                group.dieter_userid = groupJo.getInt("dieter_userid");
            }
            groupList.add(group);
        }
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/friend/serch_group");
    }
}
