// Replacement for the app's patched OkHttp 2 (com.squareup.okhttp): only the members the app uses,
// written over java.net.HttpURLConnection.
package com.squareup.okhttp;

/**
 * A raw binary body (e.g. the JSON or RC4-encrypted IM bodies), sent as application/octet-stream
 * (without a type, HttpURLConnection would label it as a form). A null body is sent as an empty one.
 */
public class RequestBinBody extends RequestBody {

	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

	private final byte[] body;

	public RequestBinBody(byte[] body) {
		this.body = body == null ? new byte[0] : body;
	}

	@Override
	MediaType contentType() {
		return OCTET_STREAM;
	}

	@Override
	byte[] bytes() {
		return body;
	}
}
