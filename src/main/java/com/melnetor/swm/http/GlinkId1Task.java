/*
 * Performs the first link step with the IM server: a GET to /glinkid returns a linkid, which is
 * saved to preferences for later link tasks, and a public key that getPubKey exposes.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;

import org.json.JSONException;

public class GlinkId1Task extends IMTask {
	
	/**
	 * Stays empty until parseOk has run on a successful response.
	 */
	private String pubKey = "";

	public GlinkId1Task() {
		method = HttpMethod.GET;
	}
	
	public String getPubKey() {
		return pubKey;
	}

	@Override
	protected void parseOk() throws JSONException {
		int linkid = rspJo.getInt("linkid");
		pubKey = rspJo.getString("pubkey");
		PreferenceHelper.putInt("com.veltefen.xuser.linkid", linkid);
	}

	@Override
	public String getUrl() {
		return imServer.concat("/glinkid");
	}
}
