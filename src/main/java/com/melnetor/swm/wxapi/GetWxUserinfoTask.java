/*
 * Fetches the user profile with the stored access token and open id, then saves the nickname, sex
 * and open id to preferences. It reads those values in its constructor, so it must be built after
 * GetWxAccessTokenTask has stored them.
 */
package com.melnetor.swm.wxapi;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.HttpTask;

import org.json.JSONException;

public class GetWxUserinfoTask extends WXHttpTask {
    public GetWxUserinfoTask() {
        method=HttpTask.HttpMethod.GET;
        nameValuePair.put("access_token",PreferenceHelper.getString("com.veltefen.wx.access.token"));
        nameValuePair.put("openid",PreferenceHelper.getString("com.veltefen.wx.open.id"));
    }

    @Override
    protected void parseOk() throws JSONException {
        String nickName = rspJo.optString("nickname");
        // sex falls back to 0 when absent, but a missing openid throws JSONException.
        int sex = rspJo.optInt("sex");
        String openId = rspJo.getString("openid");
        rspJo.optString("headimgurl");

        PreferenceHelper.putString("com.veltefen.wx.open.id", openId);
        PreferenceHelper.putString("wx.nickname", nickName);
        PreferenceHelper.putInt("wx.sex", sex);
    }

    @Override
    public String getUrl() {
        return wxServer.concat("/sns/userinfo");
    }
}
