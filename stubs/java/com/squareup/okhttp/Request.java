// Replacement for the app's patched OkHttp 2 (com.squareup.okhttp): only the members the app uses,
// written over java.net.HttpURLConnection.
package com.squareup.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: URL, headers, and a body for POST (GET without one). The write filter, if set,
 * is applied to the body bytes as they are sent.
 */
public final class Request {

	private final String url;
	private final String method;
	private final Map<String, String> headers;
	private final RequestBody body;
	private WriteFilter writeFilter;

	private Request(Builder builder) {
		this.url = builder.url;
		this.method = builder.method;
		this.headers = new LinkedHashMap<String, String>(builder.headers);
		this.body = builder.body;
	}

	public void setWriteFilter(WriteFilter filter) {
		this.writeFilter = filter;
	}

	String url() {
		return url;
	}

	String method() {
		return method;
	}

	Map<String, String> headers() {
		return headers;
	}

	RequestBody body() {
		return body;
	}

	WriteFilter writeFilter() {
		return writeFilter;
	}

	public static class Builder {

		private String url;
		private String method = "GET";
		private final Map<String, String> headers = new LinkedHashMap<String, String>();
		private RequestBody body;

		public Builder() {
		}

		public Builder url(String url) {
			if (url == null) {
				throw new IllegalArgumentException("url == null");
			}
			this.url = url;
			return this;
		}

		/**
		 * Sets the header, replacing any value it had.
		 */
		public Builder header(String name, String value) {
			headers.put(name, value);
			return this;
		}

		public Builder post(RequestBody body) {
			if (body == null) {
				throw new IllegalArgumentException("method POST must have a request body.");
			}
			this.method = "POST";
			this.body = body;
			return this;
		}

		public Request build() {
			if (url == null) {
				throw new IllegalStateException("url == null");
			}
			return new Request(this);
		}
	}
}
