/*
 * Opens the add-friend screen from the current top activity for a route that carries a nonzero
 * userid and an optional desc.
 */
package com.melnetor.swm.urihdl;

import android.app.Activity;
import android.content.Intent;

import com.melnetor.swm.UriService;
import com.melnetor.swm.XApp;
import com.melnetor.swm.contact.activity.AddFriendMsgActivity;

import org.json.JSONObject;

public class AddFriendHdl implements UriService.Handler {

    @Override
    public void handle(JSONObject route) {
        String desc = route.optString("desc", "");
        // A missing userid reads as 0, which drops the route, while a missing desc becomes an
        // empty string.
        int userid = route.optInt("userid", 0);
        if (userid == 0)
            return;

        Activity topActivity = XApp.getInstance().topActivity();
        if (topActivity == null)
            return;

        Intent intent = new Intent(topActivity, AddFriendMsgActivity.class);
        intent.putExtra("com.nu.extra.userid", userid);
        intent.putExtra("com.nu.extra.desc", desc);
        topActivity.startActivity(intent);
    }

}
