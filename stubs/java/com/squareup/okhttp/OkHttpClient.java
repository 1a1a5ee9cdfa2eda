// Replacement for the app's patched OkHttp 2 (com.squareup.okhttp): only the members the app uses,
// written over java.net.HttpURLConnection.
package com.squareup.okhttp;

import java.util.concurrent.TimeUnit;

/**
 * Holds the timeouts and retry setting for the calls it makes. A timeout of 0 means none.
 */
public class OkHttpClient {

	private long connectTimeoutMs = 10000;
	private long readTimeoutMs = 10000;
	private boolean retryOnConnectionFailure = true;
	private ConnectionPool connectionPool;

	public OkHttpClient() {
	}

	public void setConnectTimeout(long timeout, TimeUnit unit) {
		connectTimeoutMs = unit.toMillis(timeout);
	}

	public void setReadTimeout(long timeout, TimeUnit unit) {
		readTimeoutMs = unit.toMillis(timeout);
	}

	/**
	 * When true, a call whose connection cannot be made is tried once more.
	 */
	public void setRetryOnConnectionFailure(boolean retry) {
		retryOnConnectionFailure = retry;
	}

	public OkHttpClient setConnectionPool(ConnectionPool pool) {
		connectionPool = pool;
		return this;
	}

	public Call newCall(Request request) {
		return new Call(this, request);
	}

	int connectTimeoutMs() {
		return (int) Math.min(Integer.MAX_VALUE, connectTimeoutMs);
	}

	int readTimeoutMs() {
		return (int) Math.min(Integer.MAX_VALUE, readTimeoutMs);
	}

	boolean retryOnConnectionFailure() {
		return retryOnConnectionFailure;
	}
}
