// Replacement for the app's patched OkHttp 2 (com.squareup.okhttp): only the members the app uses,
// written over java.net.HttpURLConnection.
package com.squareup.okhttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builds a multipart body (RFC 2046), e.g. a multipart/form-data upload: each part is its headers,
 * its Content-Type and Content-Length, a blank line and its bytes, between boundary lines.
 */
public final class MultipartBuilder {

	public static final MediaType FORM = MediaType.parse("multipart/form-data");
	private static final MediaType MIXED = MediaType.parse("multipart/mixed");
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final String boundary = UUID.randomUUID().toString();
	private MediaType type = MIXED;
	private final List<Headers> partHeaders = new ArrayList<Headers>();
	private final List<RequestBody> partBodies = new ArrayList<RequestBody>();

	public MultipartBuilder() {
	}

	public MultipartBuilder type(MediaType type) {
		if (type == null) {
			throw new NullPointerException("type == null");
		}
		this.type = type;
		return this;
	}

	public MultipartBuilder addPart(Headers headers, RequestBody body) {
		if (body == null) {
			throw new NullPointerException("body == null");
		}
		partHeaders.add(headers);
		partBodies.add(body);
		return this;
	}

	public RequestBody build() {
		if (partBodies.isEmpty()) {
			throw new IllegalStateException("Multipart body must have at least one part.");
		}
		final MediaType contentType = MediaType.parse(type + "; boundary=" + boundary);
		final List<Headers> headers = new ArrayList<Headers>(partHeaders);
		final List<RequestBody> bodies = new ArrayList<RequestBody>(partBodies);
		return new RequestBody() {
			@Override
			MediaType contentType() {
				return contentType;
			}

			@Override
			byte[] bytes() throws IOException {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int i = 0; i < bodies.size(); i++) {
					Headers h = headers.get(i);
					RequestBody body = bodies.get(i);
					byte[] data = body.bytes();
					StringBuilder head = new StringBuilder();
					head.append("--").append(boundary).append("\r\n");
					if (h != null) {
						for (int j = 0; j < h.size(); j++) {
							head.append(h.name(j)).append(": ").append(h.value(j)).append("\r\n");
						}
					}
					if (body.contentType() != null) {
						head.append("Content-Type: ").append(body.contentType()).append("\r\n");
					}
					head.append("Content-Length: ").append(data.length).append("\r\n");
					head.append("\r\n");
					out.write(head.toString().getBytes(UTF_8));
					out.write(data);
					out.write("\r\n".getBytes(UTF_8));
				}
				out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
				return out.toByteArray();
			}
		};
	}
}
