/*
 * Logs the route to the debug log, or a fixed word when it is null, and does nothing else.
 */
package com.melnetor.swm.urihdl;

import android.util.Log;

import com.melnetor.swm.UriService;

import org.json.JSONObject;

public class DummyHdl implements UriService.Handler {

    @Override
    public void handle(JSONObject route) {
        Log.d("uridebug", route == null ? "dummy" : route.toString());
    }

}
