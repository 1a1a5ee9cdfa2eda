/*
 * Builds a check request for the link keys. Sixteen random bytes are sent as hex "plain", together
 * with their encryption under the stored send key and under the fixed receive key. These are
 * posted to /qlinkid with the saved linkid. The response is not parsed, and the stored "sendkey"
 * from GlinkId2Task must exist beforehand.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.PreferenceHelper;
import com.daltenex.utils.RC4R;
import com.daltenex.utils.StringUtils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GlinkIdTest extends IMTask {
	
	private JSONObject postBody = new JSONObject();

	public GlinkIdTest() {
		nameValuePair.put("linkid", PreferenceHelper.getInt("com.veltefen.xuser.linkid"));
		byte[] plain = new byte[16];
		// The Random instance is seeded with the current time.
		new Random(System.currentTimeMillis()).nextBytes(plain);
		
		try {
			// The send cipher is rebuilt from the stored hex key rather than taken from
			// CommonUtils.sendRc4.
			RC4R sendRc4 = new RC4R(StringUtils.parseHexStr2Byte(PreferenceHelper.getString("sendkey")));
			RC4R recvRc4 = new RC4R("8139");
			postBody.put("plain", StringUtils.parseByte2HexStr(plain));
			postBody.put("send", StringUtils.parseByte2HexStr(sendRc4.encrypt(plain)));
			postBody.put("recv", StringUtils.parseByte2HexStr(recvRc4.encrypt(plain)));
		}catch (Exception e) {
			
		}
	}
	
	@Override
	public byte[] getPostBody() {
		try {
			return postBody.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getUrl() {
		return imServer.concat("/qlinkid");
	}

	/**
	 * Nothing is read from the response.
	 */
	@Override
	protected void parseOk() throws JSONException {
	}

}
