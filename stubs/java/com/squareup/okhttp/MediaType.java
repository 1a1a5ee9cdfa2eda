// Replacement for the app's patched OkHttp 2 (com.squareup.okhttp): only the members the app uses,
// written over java.net.HttpURLConnection.
package com.squareup.okhttp;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * A Content-Type value such as "text/plain; charset=utf-8".
 */
public final class MediaType {

	private final String mediaType;
	private final String charset;

	private MediaType(String mediaType, String charset) {
		this.mediaType = mediaType;
		this.charset = charset;
	}

	/**
	 * Returns null when the text is not of the form type/subtype[; param=value...].
	 */
	public static MediaType parse(String string) {
		if (string == null) {
			return null;
		}
		String[] parts = string.split(";");
		String type = parts[0].trim();
		int slash = type.indexOf('/');
		if (slash <= 0 || slash == type.length() - 1) {
			return null;
		}
		String charset = null;
		for (int i = 1; i < parts.length; i++) {
			String p = parts[i].trim();
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().toLowerCase(Locale.US).equals("charset")) {
				charset = p.substring(eq + 1).trim().replace("\"", "");
			}
		}
		return new MediaType(string.trim(), charset);
	}

	/**
	 * The charset parameter, or the given default when there is none.
	 */
	Charset charset(Charset defaultValue) {
		return charset != null ? Charset.forName(charset) : defaultValue;
	}

	@Override
	public String toString() {
		return mediaType;
	}
}
