/*
 * Base for requests to the remote API. It defaults to GET, parses each response body as JSON and
 * routes it by its errcode field. Subclasses supply the URL and parameters and implement parseOk.
 */
package com.melnetor.swm.wxapi;

import com.melnetor.swm.common.WLog;
import com.melnetor.swm.http.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WXHttpTask extends HttpTask {
    public  int rspCode;
    protected JSONObject rspJo;
    protected String wxServer = "https://api.weixin.qq.com";

    public WXHttpTask(){
        method=HttpMethod.GET;
    }

    @Override
    protected void parseJson(String result) throws JSONException {
        rspJo = new JSONObject(result);
        // A body without errcode counts as success. Any non-zero value goes to parseError, which
        // keeps the message and passes the code into the result code.
        rspCode = rspJo.optInt("errcode",0);
        if (rspCode == 0) {
            parseOk();
        } else {
            parseError();
        }
    }

    protected void parseError() {
        WLog.i(HttpTask.class.getSimpleName(), "error msg:" + rspJo.optString("errmsg"));
        setErrorMsg(rspJo.optString("errmsg"));
        setResultCode(ResultCode.ERROR.setCode(rspCode));
    }

    protected abstract void parseOk() throws JSONException;
}
