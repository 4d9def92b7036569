// Stands in for the xUtils library's ResponseStream (own code, only the members this app calls).
package com.lidroid.xutils.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The body of a reply that HttpUtils.sendSync has already read. */
public class ResponseStream extends InputStream {

	private final ByteArrayInputStream body;

	public ResponseStream(byte[] body) {
		this.body = new ByteArrayInputStream(body);
	}

	@Override
	public int read() throws IOException {
		return body.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return body.read(b, off, len);
	}

	/** Reads the rest of the body as UTF-8 and closes the stream. */
	public String readString() throws IOException {
		byte[] rest = new byte[body.available()];
		body.read(rest, 0, rest.length);
		close();
		return new String(rest, StandardCharsets.UTF_8);
	}
}
