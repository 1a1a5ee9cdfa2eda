// Replacement for the app's patched OkHttp 2 (com.squareup.okhttp): only the members the app uses,
// written over java.net.HttpURLConnection.
package com.squareup.okhttp;

/**
 * Transforms a request body's bytes just before they are written to the connection.
 */
public interface WriteFilter {
	byte[] onData(byte[] data);
}
