/*
 * Base class for requests to the platform server. The constructor fills an ordered map with
 * device, app, session and token fields, subclasses add their own keys, and getPostBody joins them
 * into a form body. parseJson reads the JSON reply and keeps its code and object for subclasses.
 * It then sends code 0 to parseOk and any other code to parseError. On a token error, parseError
 * passes the task to the login helper chosen by the stored login mode, and reset puts the newest
 * stored token back into the body.
 */
package com.melnetor.swm.http;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.melnetor.swm.XApp;
import com.melnetor.swm.account.activity.RegistOrLoginActivityNew;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.utils.OSChecker;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台服务请求
 * 
 */
public abstract class PlatformTask extends HttpTask {

	public static final int CODE_TOKEN_ERROR = 1; 

	protected int rspCode = -1;
	protected JSONObject rspJo;

	public static String getPlatformServer()
	{
		return platformServer;
	}

	protected static String platformServer = standIn("http://platform-api.example");

	/**
	 * The base with scheme, host and port replaced by the system property swm.server (e.g. a local stand-in server) when set;
	 * that server is then also the HTTP proxy, so the picture URLs it gives on the app's static host are fetched from it.
	 */
	static String standIn(String base) {
		String server = System.getProperty("swm.server");
		if (server == null || server.isEmpty())
			return base;
		URI proxy = URI.create(server);
		System.setProperty("http.proxyHost", proxy.getHost());
		// URI.getPort returns -1 when the server string has no port, so the proxy port falls back
		// to 80.
		System.setProperty("http.proxyPort", String.valueOf(proxy.getPort() < 0 ? 80 : proxy.getPort()));
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		return server + base.replaceFirst("^\\w+://[^/]*", "");
	}

	/**
	 * A LinkedHashMap keeps insertion order, so the body lists keys in the order they were first
	 * put. A repeated put replaces the value but keeps the key's first position.
	 */
	protected HashMap<String, Object> bodyKv = new LinkedHashMap<String, Object>();
	protected String useToken = "";
	
	public String getUseToken() {
		return useToken;
	}

	private int sid = 0;
	public int getSid() {
		return sid;
	}

	public HashMap<String, Object> getFields()
	{
		return bodyKv;
	}

	public int getCode()
	{
		return rspCode;
	}

	public PlatformTask()
	{
		useToken = PreferenceHelper.getString("com.veltefen.xuser.token");
		// sid stays 0 when the stored login mode is neither "code" nor "pwd".
		if(PreferenceHelper.getString("code_or_pwd").equals("code")) {
			sid = LoginHelper.getLastSessionId();
		}else if(PreferenceHelper.getString("code_or_pwd").equals("pwd")) {
			sid = LoginPwdHelper.getLastSessionId();
		}
		bodyKv.put("os_type", "android");
		bodyKv.put("os_ver", android.os.Build.VERSION.SDK_INT);
		bodyKv.put("phone_type", android.os.Build.MODEL);
		bodyKv.put("appver", "2.7.1");

		bodyKv.put("token", useToken);
		bodyKv.put("channel_num", XApp.getChannelNumber());
		bodyKv.put("deviceid", PreferenceHelper.getString("device_id"));
		bodyKv.put("pid", android.os.Process.myPid());
		bodyKv.put("tsktime", "" + System.currentTimeMillis());
		bodyKv.put("app", "2");
		bodyKv.put("ost:", OSChecker.getOS());
		bodyKv.put("osname:", OSChecker.getName());
	}

	/**
	 * 由子类解析成功的响应
	 */
	protected abstract void parseOk() throws JSONException;

	@Override
	protected void parseJson(String s) throws JSONException {
		rspJo = new JSONObject(s);
		rspCode = rspJo.getInt("code");
		WLog.i(getClass().getSimpleName() + " response", rspJo.toString());

		if (rspCode == 0) {
			isNotifyUI = true;
			parseOk();
			
		} else {
			parseError();
		}
	}
	
	@Override
	protected byte[] getPostBody() {
		String body;
		Iterator<String> iKey = bodyKv.keySet().iterator();
		StringBuilder sb = new StringBuilder();
		// An empty key is skipped, but its "&" separator is still written. Values are appended as
		// their toString text without URL encoding, giving "os_type=android&os_ver=...&app=2".
		while (iKey.hasNext()) {
			String key = iKey.next();
			if (!TextUtils.isEmpty(key))
				sb.append(key).append("=").append(bodyKv.get(key));
			if (iKey.hasNext()) {
				sb.append("&");
			}
		}
		body = sb.toString();
		// 日志中隐藏token
		String logBody = body;
		Object token = bodyKv.get("token");
		// Every occurrence of the token text is masked, but only in the logged copy; the returned
		// bytes keep the real token.
		if (token != null && !TextUtils.isEmpty(token.toString()))
			logBody = body.replace(token.toString(), "***");
		WLog.i(getClass().getSimpleName() + " post", logBody);
		// getBytes without an argument uses the platform default charset.
		return body.getBytes();
	}

	@Override
	protected void reset()
	{
		super.reset();
		bodyKv.put("token", PreferenceHelper.getString("com.veltefen.xuser.token"));
	}
	
	/**
	 * 子类有需要错误处理写在这里
	 */
	protected void parseError()
	{
		// A token error does not notify the UI here; instead this task is handed to the login
		// helper for the stored mode. A LogoutTask never starts a new login.
		if(rspCode == PlatformTask.CODE_TOKEN_ERROR && !(this instanceof LogoutTask))
		{
			if(PreferenceHelper.getString("code_or_pwd").equals("code")) {
				LoginHelper.instance().login(
						PreferenceHelper.getString("login.type"),
						this, null);
			}else if(PreferenceHelper.getString("code_or_pwd").equals("pwd")) {
				LoginPwdHelper.instance().login(
						PreferenceHelper.getString("login.type"),
						this, null);
			}
			
		}
		else
		{
			isNotifyUI = true;			
		}
		WLog.i("HttpTask", "error msg:" + rspJo.optString("errmsg"));
		setErrorMsg(rspJo.optString("errmsg"));
		// The error message and code are recorded on both branches, after the login decision.
		setResultCode(ResultCode.ERROR.setCode(rspCode));

		// FLAG_ACTIVITY_NEW_TASK is required because the login screen is started from the
		// application context rather than an Activity.
		if (rspJo.optString("errmsg").contains("登录授权失败"))
		{
			XApp.getInstance().startActivity(new Intent(XApp.getInstance(),RegistOrLoginActivityNew.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			PreferenceHelper.putString("password", "");
		}
	}
}
