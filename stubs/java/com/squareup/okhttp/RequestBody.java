// Replacement for the app's patched OkHttp 2 (com.squareup.okhttp): only the members the app uses,
// written over java.net.HttpURLConnection.
package com.squareup.okhttp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * The content of a request: its type (may be null) and its bytes.
 */
public abstract class RequestBody {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * May be null: then no Content-Type is sent for it.
	 */
	abstract MediaType contentType();

	abstract byte[] bytes() throws IOException;

	/**
	 * The string in the type's charset (UTF-8 if it names none).
	 */
	public static RequestBody create(MediaType contentType, String content) {
		Charset charset = contentType == null ? UTF_8 : contentType.charset(UTF_8);
		return create(contentType, content.getBytes(charset));
	}

	public static RequestBody create(final MediaType contentType, final byte[] content) {
		if (content == null) {
			throw new NullPointerException("content == null");
		}
		return new RequestBody() {
			@Override
			MediaType contentType() {
				return contentType;
			}

			@Override
			byte[] bytes() {
				return content;
			}
		};
	}

	/**
	 * The file is read when the request is sent.
	 */
	public static RequestBody create(final MediaType contentType, final File file) {
		if (file == null) {
			throw new NullPointerException("content == null");
		}
		return new RequestBody() {
			@Override
			MediaType contentType() {
				return contentType;
			}

			@Override
			byte[] bytes() throws IOException {
				return Files.readAllBytes(file.toPath());
			}
		};
	}
}
