/*
 * IM request to /dummy that sends a debug message as its own POST body and ignores the reply.
 */
package com.melnetor.swm.http;

import org.json.JSONException;

public class ImDummyTask extends IMTask {
    private static int mSN;
    private String mDbgMsg;

    public ImDummyTask(int sid, String dbg) {
        // UNKNOW routes the body to parseUnknow, which HttpTask leaves empty, so the parse
        // overrides below are not reached through parseRspBody.
        resultDataType = ResultDataType.UNKNOW;
        mDbgMsg = dbg;
        // thid was already put by IMTask from the same thread; the LinkedHashMap keeps its
        // original position.
        nameValuePair.put("thid", Thread.currentThread().getId());
        nameValuePair.put("sn", ++mSN);
        nameValuePair.put("sid", sid);
    }

    @Override
    protected byte[] getPostBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("dbg=\"").append(mDbgMsg).append('"');
        // mSN is static and bumped here as well as in the constructor. So a task built with sn=1,
        // with no other instance in between, sends dbg="<message>",2 on its first body.
        sb.append(",").append(++mSN);
        try {
            return sb.toString().getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getUrl() {
        return imServer.concat("/dummy");
    }

    @Override
    protected void parseJson(String httpRspData) throws JSONException {
        // do nothing
    }

    @Override
    protected void parseOk() throws JSONException {
        // do nothing
    }

    @Override
    protected void parseError() {
        // do nothing
    }
}
