// Stands in for the xUtils library's RequestParams (own code, only the members this app calls).
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {

	private final StringBuilder form = new StringBuilder();

	public RequestParams() {
	}

	/** Adds a form field; a null value is sent as empty. */
	public void addBodyParameter(String name, String value) {
		try {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e); // UTF-8 is always there
		}
	}

	/** The body as application/x-www-form-urlencoded text (UTF-8). */
	public String encode() {
		return form.toString();
	}
}
