/*
 * Submits feedback to the feedback endpoint as a numeric type plus free text. The response is not
 * parsed.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

@SuppressWarnings("unused")
public class FeedBackTask extends PlatformTask {

    public FeedBackTask(int typeId, String content) {
        bodyKv.put("typeid", typeId);
        bodyKv.put("content", content);
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/user/feedback");
    }

    @Override
    protected void parseOk() throws JSONException {
    }
}
