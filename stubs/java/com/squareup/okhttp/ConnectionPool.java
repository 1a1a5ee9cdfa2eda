// Replacement for the app's patched OkHttp 2 (com.squareup.okhttp): only the members the app uses,
// written over java.net.HttpURLConnection.
package com.squareup.okhttp;

/**
 * Connection reuse settings. HttpURLConnection keeps its own pool of idle keep-alive connections
 * (sized by the http.maxConnections system property), so these values are only recorded.
 */
public final class ConnectionPool {

	private final int maxIdleConnections;
	private final long keepAliveDurationMs;

	public ConnectionPool(int maxIdleConnections, long keepAliveDurationMs) {
		this.maxIdleConnections = maxIdleConnections;
		this.keepAliveDurationMs = keepAliveDurationMs;
	}
}
