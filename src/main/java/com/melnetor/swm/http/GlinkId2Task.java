/*
 * Performs the second link step. It posts a recvkey built by RsaUtil.encrypt from the decoded
 * hexRecvKey bytes and receiveKey, Base16-encoded, along with the linkid saved by GlinkId1Task.
 * For this reason GlinkId1Task must succeed first. The constructor publishes the receive cipher as
 * CommonUtils.revRc4. parseOk decrypts the returned sendkey with that cipher, saves it as hex and
 * installs it as CommonUtils.sendRc4.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.Base16;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.daltenex.utils.RC4R;
import com.daltenex.utils.RsaUtil;
import com.daltenex.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GlinkId2Task extends IMTask {
	
	private RC4R receiveRc4;

	private JSONObject jsonBody = new JSONObject();
	private String receiveKey = "8139";

	public GlinkId2Task(String hexRecvKey) {
		try {
			jsonBody = new JSONObject();
			receiveRc4 = new RC4R(receiveKey);
			// The receive cipher becomes global at construction, before the request has run.
			CommonUtils.revRc4 = receiveRc4;
			jsonBody.put("recvkey", new Base16().encode(RsaUtil.encrypt(StringUtils.parseHexStr2Byte(hexRecvKey), receiveKey)));
			nameValuePair.put("linkid", PreferenceHelper.getInt("com.veltefen.xuser.linkid"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void parseOk() throws JSONException {
		String sendKeyBase16 = rspJo.getString("sendkey");
		// Decode or decrypt failures are only printed, which leaves CommonUtils.sendRc4 unchanged.
		try {
			byte[] encrypt = new Base16().decode(sendKeyBase16);
			byte[] sendKey = receiveRc4.decrypt(encrypt);
			// Stored as hex so GlinkIdTest can rebuild the send cipher later.
			PreferenceHelper.putString("sendkey", StringUtils.parseByte2HexStr(sendKey));
			CommonUtils.sendRc4 = new RC4R(sendKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected byte[] getPostBody() {
		String json = jsonBody.toString();
		try {
			return json.getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getUrl() {
		return imServer.concat("/glinkid");
	}
}
