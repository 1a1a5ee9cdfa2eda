/*
 * Exchanges the authorization code saved by WXEntryActivity for access and refresh tokens at the
 * oauth2 access_token endpoint, sending app id, secret, code and grant type as parameters. On
 * success it stores the tokens, the open id and the union id in preferences, where
 * GetWxUserinfoTask reads the access token and open id.
 */
package com.melnetor.swm.wxapi;

import com.melnetor.swm.common.PreferenceHelper;

import org.json.JSONException;

public class GetWxAccessTokenTask extends WXHttpTask {
    public GetWxAccessTokenTask() {
        nameValuePair.put("appid", "YOUR_WX_APP_ID");
        nameValuePair.put("secret", "YOUR_WX_APP_SECRET");
        // Read when the task is constructed, so it must be built after handleAuth has saved the
        // code.
        nameValuePair.put("code", PreferenceHelper.getString("com.veltefen.wx.code"));
        nameValuePair.put("grant_type", "authorization_code");
    }

    @Override
    protected void parseOk() throws JSONException {
        // getString throws JSONException if either token is missing, while optString falls back to
        // an empty string for the two ids.
        String accessToken = rspJo.getString("access_token");
        String refreshToken = rspJo.getString("refresh_token");
        String openId = rspJo.optString("openid");
        String unionId = rspJo.optString("unionid");

        PreferenceHelper.putString("com.veltefen.wx.access.token", accessToken);
        PreferenceHelper.putString("com.veltefen.wx.refresh.token", refreshToken);
        PreferenceHelper.putString("com.veltefen.wx.open.id", openId);
        PreferenceHelper.putString("com.veltefen.wx.unionid", unionId);
    }

    @Override
    public String getUrl() {
        return wxServer.concat("/sns/oauth2/access_token");
    }
}
