/*
 * Asks the server to send a verification code for a phone number. The number is RSA-encrypted
 * through RsaUtil with a public key decoded from an embedded Base64 string, then Base64-encoded
 * and URL-encoded before it is sent as "username". parseOk reads nothing from the response.
 */
package com.melnetor.swm.http;

import android.util.Base64;

import com.daltenex.utils.RsaUtil;
import com.daltenex.utils.StringUtils;

import org.json.JSONException;

public class GetVcodeTask extends PlatformTask{
	
	public GetVcodeTask(String mobilePhone){
        // Base64.DEFAULT output can contain '+', '/', '=' and line breaks, and that output is
        // passed through urlEncode before it becomes a body value.
        String phone = Base64.encodeToString(RsaUtil.encrypt(Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvwp0XltT8/bzAFD9ZarW\n" +
                "yvGIdL9gfziLp2/udd0jlZOk1j5Gdgup4j2VrBHGQsQ2PXtK+CBE43vQBo6jGMAI\n" +
                "wwsrpRhbJBsvQSCZNKXomLbB1IXh6mctFN6wpWm0ykUDx346KT5ToARgXHr4n1ce\n" +
                "sbkwEIQboZWNgusKWmA08jrEyzj3UGdjf+pd+uX2ZThkMaryQMwWot6QWCV7ahiS\n" +
                "nucLRMwldVR8spPTfx4P82lonbwVWCkIVcE27Il8hEjl0PxTz9lnzQYWlqdA5Osy\n" +
                "s5zlZIeDvdRV6OFAiAy8x0dB1c3A+WN4DPvmF4TAUindMGWrIq6pOwgWUf2z6jp3\n" +
                "dQIDAQAB",Base64.DEFAULT), mobilePhone),Base64.DEFAULT);
        String num = StringUtils.urlEncode(phone);
		bodyKv.put("username", num);
	}
	
	@Override
	public String getUrl() {
		return platformServer+"/user/sendcode";
	}

	@Override
	protected void parseOk() throws JSONException {
	}
}
