// Replacement for the app's patched OkHttp 2 (com.squareup.okhttp): only the members the app uses,
// written over java.net.HttpURLConnection.
package com.squareup.okhttp;

/**
 * An HTTP response: status code and body.
 */
public final class Response {

	private final int code;
	private final ResponseBody body;

	Response(int code, ResponseBody body) {
		this.code = code;
		this.body = body;
	}

	public int code() {
		return code;
	}

	/**
	 * True for a 2xx status.
	 */
	public boolean isSuccessful() {
		return code >= 200 && code < 300;
	}

	public ResponseBody body() {
		return body;
	}
}
