/*
 * Heartbeat request to the IM server's /pulse path, carrying the common IM parameters plus a
 * callback value from XApp.randomI; a successful reply needs no handling.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.XApp;

import org.json.JSONException;

/**
 * 心跳包
 */
public class IMPulseTask extends IMTask {

    public IMPulseTask() {
        super();
        nameValuePair.put("callback", XApp.getInstance().randomI());
    }

    @Override
    public String getUrl() {
        return imServer.concat("/pulse");
    }

    @Override
    protected void parseOk() throws JSONException {

    }
}
