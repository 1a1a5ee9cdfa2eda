/*
 * Registers this device's push channel with the IM server. The token goes into nameValuePair, and
 * a JSON body holds channel, registration id, OS version, foreground flag and device data;
 * getPostBody sends it unencrypted to "/mpi". The reply needs no handling and the UI is not
 * notified.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.push.PushManager;
import com.melnetor.swm.utils.OSChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册服务端推送
 * 
 */
public class PushRegTask extends IMTask
{
	private JSONObject postBody = new JSONObject();
	/**
	 * The address is read once, when the task is created, so an address stored later by QimsvrTask
	 * is not seen by this instance.
	 */
	protected String imServer = PreferenceHelper.getString("com.nutrieas.xuser.imserver");

	public PushRegTask(String channel, int osver, String regid)
	{
		isNotifyUI = false;
		String token = PreferenceHelper.getString("com.veltefen.xuser.token");
		nameValuePair.put("token", token);		
		try
		{
			postBody.put("type", channel);
			postBody.put("regid", regid);
			postBody.put("osver", osver);
			postBody.put("fg", OSChecker.isForeground());
			String devdata = PushManager.getRegData();
			if(!TextUtils.isEmpty(devdata))
			{
				postBody.put("data", devdata);
			}
			else
			{
				// Without registration data, "data" is still sent, as an empty string.
				postBody.put("data", "");
			}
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
		return imServer.concat("/mpi");
	}
}
