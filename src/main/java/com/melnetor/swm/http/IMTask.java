/*
 * Base for requests to the IM server. The constructor reads the server base URL from preferences
 * and fills the common query parameters. parseJson turns the body into rspJo and rspCode, then
 * dispatches to parseOk or parseError. parseError records the server's errmsg and code on the
 * task. For the link and token error codes it also starts a new login, using the helper chosen by
 * the stored code_or_pwd preference.
 */
package com.melnetor.swm.http;

import android.os.Build;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.utils.OSChecker;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IMTask extends HttpTask {
    private static int reqsn = 0;
    protected static final int CODE_LINK_ERROR = 2;
    protected static final int CODE_TOKEN_ERROR = 3;
    protected JSONObject rspJo;
    protected int rspCode = -1;
    protected String imServer;

    public IMTask() {
        imServer = PreferenceHelper.getString("com.nutrieas.xuser.imserver");
        // reqsn is shared by every IMTask and counts 1 up to 10000000, then wraps back to 1.
        if (++reqsn > 10000000) reqsn = 1;

        nameValuePair.put("reqsn", reqsn);
        nameValuePair.put("src", "android");
        nameValuePair.put("deviceid", PreferenceHelper.getString("device_id"));
        nameValuePair.put("version", "2.7.1");
        nameValuePair.put("rtuid", PreferenceHelper.getString("prefs_runtime_uid"));
        nameValuePair.put("pid", android.os.Process.myPid());
        nameValuePair.put("thid", Thread.currentThread().getId());
        nameValuePair.put("osname", OSChecker.getName());
        nameValuePair.put("ost", OSChecker.getOS());
        nameValuePair.put("app", "2");// 客户端类型

        // 厂商&品牌
        try {
            // These Build strings are encoded here because getParams inserts values raw. An
            // encoding failure skips the remaining device fields and keeps the ones already put.
            nameValuePair.put("devtype1", URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8"));
            nameValuePair.put("devtype2", URLEncoder.encode(android.os.Build.BRAND, "UTF-8"));
            nameValuePair.put("devtype3", URLEncoder.encode(android.os.Build.BOARD, "UTF-8"));
        } catch (Exception e) {}

        // 客户端时间，只取分、秒和毫秒
        try {
            // Minutes, seconds and milliseconds only. Example: 12:34:56.789 becomes 3456.789.
            SimpleDateFormat sdf = new SimpleDateFormat("mmss.SS", Locale.getDefault());
            String time = sdf.format(new Date(System.currentTimeMillis()));
            nameValuePair.put("apptime", time);
        } catch (Exception e) {}
    }

    public int code() {
        return rspCode;
    }

    @Override
    protected void parseJson(String httpRspData) throws JSONException {
        WLog.i(TAG, getClass().getSimpleName() + " body:" + httpRspData);

        try {
            // An unparsable body becomes an empty object, so parseError finds no errmsg and
            // rspCode keeps its earlier value, -1 on a fresh task.
            rspJo = new JSONObject(httpRspData);
        } catch (Exception e) {
            // 解析失败，按错误对待
            rspJo = new JSONObject();
            parseError();
            return;
        }

        // 默认没错
        rspCode = rspJo.optInt("code", 0);
        if (rspCode == 0) {
            isNotifyUI = true;
            // code为"0"则表示正确
            parseOk();
        }
        // 否则是错
        else {
            parseError();
        }
    }

    protected void parseError() {
        String errMsg = rspJo.optString("errmsg");
        WLog.i(TAG, "error msg:" + errMsg);

        // For token and link errors isNotifyUI is left as it was; every other error code forces
        // notification on.
        if (rspCode == CODE_TOKEN_ERROR) {
            if (PreferenceHelper.getString("code_or_pwd").equals("code"))
                LoginHelper.instance().login(PreferenceHelper.getString("login.type"), this, null);
            else if (PreferenceHelper.getString("code_or_pwd").equals("pwd"))
                LoginPwdHelper.instance().login(PreferenceHelper.getString("login.type"), this, null);
        }
        else if (rspCode == CODE_LINK_ERROR) {
            // The stored link id is removed before the login is retried.
            PreferenceHelper.remove("com.veltefen.xuser.linkid");
            if (PreferenceHelper.getString("code_or_pwd").equals("code"))
                LoginHelper.instance().login();
            else if (PreferenceHelper.getString("code_or_pwd").equals("pwd"))
                LoginPwdHelper.instance().login();
        }
        else {
            isNotifyUI = true;
        }

        setErrorMsg(rspJo.optString("errmsg"));
        // getResultCode().getCode() then yields the server's code, for example 3 after a token
        // error.
        setResultCode(ResultCode.ERROR.setCode(rspCode));
    }

    protected abstract void parseOk() throws JSONException;
}
