package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;

import org.json.JSONException;

/**
 * 查询服务器信息
 */
public class QimsvrTask extends IMTask
{
	/**
	 * The system property swm.server replaces the scheme, host and port of this base.
	 */
	private static String qimsvrUrl = PlatformTask.standIn("http://im-api.example");
	
    public QimsvrTask()
    {    	
		nameValuePair.put("ver", "1.0.0");
    }

	@Override
	protected void parseOk() throws JSONException
	{
		String svrIp = rspJo.getString("svrip");
		String svrPort = rspJo.getString("svrport");
		int svrId = rspJo.getInt("svrid");
		System.out.println("svrIp = " + svrIp + ";svrPort = " + svrPort + ";svrId = " + svrId);
		PreferenceHelper.putInt("com.veltefen.xuser.svrid", svrId);
		PreferenceHelper.putString("com.nutrieas.xuser.imserver", "http://"+svrIp+":"+svrPort);
	}

	@Override
	public String getUrl()
	{
		return qimsvrUrl.concat("/qimsvr");
	}
}
