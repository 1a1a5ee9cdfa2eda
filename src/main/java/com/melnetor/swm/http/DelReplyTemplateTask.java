/*
 * Requests deletion of a reply template on the server by sending its server id and content type.
 * Nothing is read from the response.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

@SuppressWarnings("unused")
public class DelReplyTemplateTask extends PlatformTask {
    private long svr_id;

    public DelReplyTemplateTask(long id, int content_type) {
        svr_id = id;
        bodyKv.put("id", svr_id);
        bodyKv.put("content_type", content_type);
    }

    /**
     * Returns the server id that was passed to the constructor.
     */
    public long getSvrId() {
        return svr_id;
    }

    @Override
    public String getUrl() {
        return platformServer.concat("/replytemplate/del_replay");
    }

    @Override
    protected void parseOk() throws JSONException {

    }
}
