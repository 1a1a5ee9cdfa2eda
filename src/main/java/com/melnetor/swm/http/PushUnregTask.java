/*
 * Removes this device's push registration from the IM server. The token passed in goes into
 * nameValuePair, and channel, registration id and OS version form a JSON body sent unencrypted to
 * "/mpicls". The reply is not parsed and the UI is not notified.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销服务端推送
 * 
 */
public class PushUnregTask extends IMTask
{
	private JSONObject postBody = new JSONObject();
	protected String imServer = PreferenceHelper.getString("com.nutrieas.xuser.imserver");

	public PushUnregTask(String token, String channel, int osver, String regid)
	{
		isNotifyUI = false;
		nameValuePair.put("token", token);
		
		try
		{
			postBody.put("type", channel);
			postBody.put("regid", regid);
			postBody.put("osver", osver);
		}
		catch (Exception e)
		{
		}
    }

	@Override
	protected byte[] getPostBody()
	{
		return postBody.toString().getBytes();
	}

	@Override
	protected void parseOk() throws JSONException
	{
	}

	@Override
	public String getUrl()
	{
		return imServer.concat("/mpicls");
	}

}
