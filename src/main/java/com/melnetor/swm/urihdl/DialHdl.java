package com.melnetor.swm.urihdl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melnetor.swm.UriService;
import com.melnetor.swm.XApp;

import org.json.JSONObject;

/**
 * Opens the dialer with the route's "phone" number; the user places the call there. An empty
 * number is ignored.
 */
public class DialHdl implements UriService.Handler {

    @Override
    public void handle(JSONObject route) {
        String phone = route.optString("phone");
        if (TextUtils.isEmpty(phone))
            return;

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        Activity topActivity = XApp.getInstance().topActivity();
        Context ctx = topActivity;
        if (ctx == null) {
            // Started from the service with no screen open, so it needs a task of its own.
            ctx = XApp.getInstance();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
        }
    }

}
