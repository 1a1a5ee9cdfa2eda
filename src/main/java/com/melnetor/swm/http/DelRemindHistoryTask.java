/*
 * Asks the platform to delete one calendar log entry, identified by the id given to the
 * constructor. parseOk is empty, so no local state changes after the reply.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

@SuppressWarnings("unused")
public class DelRemindHistoryTask extends PlatformTask {
    public int id;

    public DelRemindHistoryTask(int eventId) {
        this.id = eventId;
        bodyKv.put("id", eventId);
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/calendar/delete_calendar_log");
    }

    @Override
    protected void parseOk() throws JSONException {
    }
}
