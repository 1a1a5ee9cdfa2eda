package com.melnetor.swm.http;

import org.json.JSONException;

public class GetPrivacyTask extends PlatformTask{

	@Override
	public String getUrl() {
		return platformServer.concat("/user/getprivacy");
	}

	@Override
	protected void parseOk() throws JSONException
	{
	}

}
