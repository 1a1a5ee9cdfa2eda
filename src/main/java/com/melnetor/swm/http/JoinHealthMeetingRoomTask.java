/*
 * Platform request to /room/join that sends the room id as group_id, plus optional text added
 * through setRequst before sending; roomId stays public for result handlers.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class JoinHealthMeetingRoomTask extends PlatformTask {
    public int roomId;

    public JoinHealthMeetingRoomTask(int roomId) {
        this.roomId = roomId;
        bodyKv.put("group_id", roomId);
    }

    public void setRequst(String request) {
        bodyKv.put("request", request);
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/room/join");
    }

    @Override
    protected void parseOk() throws JSONException {

    }
}
