// Replacement for the app's patched OkHttp 2 (com.squareup.okhttp): only the members the app uses,
// written over java.net.HttpURLConnection.
package com.squareup.okhttp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * The body of a response, read once: as a stream, or whole as bytes or text.
 */
public final class ResponseBody {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final String contentType;
	private final InputStream in;

	ResponseBody(String contentType, InputStream in) {
		this.contentType = contentType;
		this.in = in != null ? in : new ByteArrayInputStream(new byte[0]);
	}

	public InputStream byteStream() {
		return in;
	}

	/**
	 * Reads the whole body and closes it.
	 */
	public byte[] bytes() throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			close();
		}
	}

	/**
	 * The whole body as text in the charset the Content-Type names (UTF-8 if none).
	 */
	public String string() throws IOException {
		Charset charset = UTF_8;
		MediaType type = contentType == null ? null : MediaType.parse(contentType);
		if (type != null) {
			charset = type.charset(UTF_8);
		}
		return new String(bytes(), charset);
	}

	public void close() throws IOException {
		in.close();
	}
}
