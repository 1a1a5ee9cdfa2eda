/*
 * Opens a one-to-one chat (message category 1) with the user named in the route, started from the
 * current top activity.
 */
package com.melnetor.swm.urihdl;

import android.app.Activity;
import android.content.Intent;

import com.melnetor.swm.UriService;
import com.melnetor.swm.XApp;
import com.melnetor.swm.message.activity.ChatActivity;

import org.json.JSONObject;

public class ChatActivityHdl implements UriService.Handler {

    @Override
    public void handle(JSONObject route) {
        try {
            // The route's userid becomes the chat session id. A missing or non-integer value
            // throws and is swallowed by the catch, and an id of 0 or below also drops the route.
            int sessionId = route.getInt("userid");
            if (sessionId <= 0)
                return;

            Activity topActivity = XApp.getInstance().topActivity();
            if (topActivity == null)
                return;

            Intent intent = new Intent(topActivity, ChatActivity.class);
            intent.putExtra("com.nu.extra.msgcategory", 1);
            intent.putExtra("com.nu.extra.sessionid", sessionId);
            topActivity.startActivity(intent);

        } catch (Exception e) {
            return;
        }
    }

}
