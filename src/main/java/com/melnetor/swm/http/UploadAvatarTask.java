/*
 * Uploads image bytes to the upload_head path and reuses UploadTask's response parsing. The
 * constructor signs the current millisecond time, then puts both the time and the signature in
 * bodyKv before it stores the bytes.
 */
package com.melnetor.swm.http;

import android.util.Base64;

import com.daltenex.utils.RsaUtil;

public class UploadAvatarTask extends UploadTask {
	
	public UploadAvatarTask(byte[] data) {
		String time = String.valueOf(System.currentTimeMillis());
		byte[] key = null;
		String sign = null;
		
		String keyStr = "";
		StringBuilder sb = new StringBuilder(keyStr);
		sb.append("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvwp0XltT8/bzAFD9ZarW\n");
		sb.append("yvGIdL9gfziLp2/udd0jlZOk1j5Gdgup4j2VrBHGQsQ2PXtK+CBE43vQBo6jGMAI\n");
		sb.append("wwsrpRhbJBsvQSCZNKXomLbB1IXh6mctFN6wpWm0ykUDx346KT5ToARgXHr4n1ce\n");
		sb.append("sbkwEIQboZWNgusKWmA08jrEyzj3UGdjf+pd+uX2ZThkMaryQMwWot6QWCV7ahiS\n");
		sb.append("nucLRMwldVR8spPTfx4P82lonbwVWCkIVcE27Il8hEjl0PxTz9lnzQYWlqdA5Osy\n");
		sb.append("s5zlZIeDvdRV6OFAiAy8x0dB1c3A+WN4DPvmF4TAUindMGWrIq6pOwgWUf2z6jp3\n");
		sb.append("dQIDAQAB");
		
		key = Base64.decode(sb.toString(), Base64.DEFAULT);
		
		// This is the Base64 of RsaUtil.encrypt over the time string, using the key bytes decoded
		// above, and it is sent beside that same time value.
		sign = Base64.encodeToString(RsaUtil.encrypt(key, time), Base64.DEFAULT);
		
		bodyKv.put("time", time);
		bodyKv.put("sign", sign);
		this.data = data;
	}

	@Override
	public String getUrl() {
		return platformServer.concat("/file/upload_head");
	}

}
