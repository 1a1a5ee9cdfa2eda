/*
 * Requests deletion of a sport record by its string id. The response body is not parsed.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class DelSportTask extends PlatformTask {

    public DelSportTask(String id) {
        bodyKv.put("id", id);
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/signs/del_sport");
    }

    @Override
    protected void parseOk() throws JSONException {
    }
}
