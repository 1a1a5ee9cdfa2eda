// Replacement for the app's patched OkHttp 2 (com.squareup.okhttp): only the members the app uses,
// written over java.net.HttpURLConnection.
package com.squareup.okhttp;

/**
 * An ordered list of header name/value pairs.
 */
public final class Headers {

	private final String[] namesAndValues;

	private Headers(String[] namesAndValues) {
		this.namesAndValues = namesAndValues;
	}

	/**
	 * Headers from alternating names and values, e.g. of("Content-Disposition", "form-data; name=\"a\"").
	 */
	public static Headers of(String... namesAndValues) {
		if (namesAndValues == null || namesAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("Expected alternating header names and values");
		}
		String[] copy = namesAndValues.clone();
		for (int i = 0; i < copy.length; i++) {
			if (copy[i] == null) {
				throw new IllegalArgumentException("Headers cannot be null");
			}
			copy[i] = copy[i].trim();
		}
		return new Headers(copy);
	}

	int size() {
		return namesAndValues.length / 2;
	}

	String name(int index) {
		return namesAndValues[index * 2];
	}

	String value(int index) {
		return namesAndValues[index * 2 + 1];
	}
}
