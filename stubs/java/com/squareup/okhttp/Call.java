// Replacement for the app's patched OkHttp 2 (com.squareup.okhttp): only the members the app uses,
// written over java.net.HttpURLConnection.
package com.squareup.okhttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One request, sent when execute() is called, on the calling thread.
 */
public class Call {

	private final OkHttpClient client;
	private final Request request;

	Call(OkHttpClient client, Request request) {
		this.client = client;
		this.request = request;
	}

	/**
	 * Sends the request and returns the response, whatever its status. Throws when no response
	 * could be had (no connection, timeout).
	 */
	public Response execute() throws IOException {
		try {
			return send();
		} catch (ConnectException e) {
			if (!client.retryOnConnectionFailure()) {
				throw e;
			}
			return send();
		}
	}

	private Response send() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
		conn.setConnectTimeout(client.connectTimeoutMs());
		conn.setReadTimeout(client.readTimeoutMs());
		conn.setRequestMethod(request.method());
		for (Map.Entry<String, String> header : request.headers().entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
		RequestBody body = request.body();
		if (body != null) {
			// The filter gets its own copy, so a filter that changes bytes in place leaves the
			// caller's array as it was.
			byte[] data = body.bytes().clone();
			WriteFilter filter = request.writeFilter();
			if (filter != null) {
				data = filter.onData(data);
			}
			MediaType contentType = body.contentType();
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType.toString());
			}
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		return new Response(code, new ResponseBody(conn.getContentType(), in));
	}
}
