/*
 * Requests the users under one tag id. The response is only logged, so nothing parsed is kept on
 * this task.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.WLog;

import org.json.JSONException;

public class GetLabelUsersTask extends PlatformTask {

    public GetLabelUsersTask(int labelId) {
        bodyKv.put("tag_id", labelId);
    }

    @Override
    protected void parseOk() throws JSONException {
        WLog.i("HttpTask", "get my tagUsers");
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/friend/mytag_user");
    }

}
