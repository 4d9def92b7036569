// Stands in for the xUtils library's HttpUtils (own code, only the members this app calls).
// Every request goes to the server named by the system property "shop.server", keeping path and query.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	/** The one background executor shared by HttpUtils and BitmapUtils (daemon threads). */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-worker");
			t.setDaemon(true);
			return t;
		}
	});

	public HttpUtils() {
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * The method argument is ignored, and a null params still sends an empty POST body, so every
	 * call here is a POST, unlike xUtils, which sends with the given method.
	 */
	public void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Runnable result;
				try {
					final String body = new String(fetch(url, params == null ? "" : params.encode()), StandardCharsets.UTF_8);
					result = new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					};
				} catch (final HttpException e) {
					result = new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					};
				}
				new Handler(Looper.getMainLooper()).post(result);
			}
		});
	}

	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
		return sendSync(method, url, null);
	}

	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		// Reads the whole reply and disconnects before returning, and ignores method, unlike
		// xUtils, whose ResponseStream reads from the still-open response.
		return new ResponseStream(fetch(url, params == null ? "" : params.encode()));
	}

	/**
	 * POSTs the form-encoded body or, when form is null, GETs;
	 * returns the body of a 2xx reply. Anything else is an HttpException with a readable message.
	 */
	static byte[] fetch(String url, String form) throws HttpException {
		int code;
		String server = System.getProperty("shop.server");
		try {
			URL u = new URL(url);
			if (server != null && server.length() > 0) {
				u = new URL(server.replaceAll("/+$", "") + u.getFile());
			}
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			try {
				if (form != null) {
					byte[] body = form.getBytes(StandardCharsets.UTF_8);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
				code = conn.getResponseCode();
				if (code >= 200 && code <= 299) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream all = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						all.write(buf, 0, n);
					}
					in.close();
					return all.toByteArray();
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		}
		throw new HttpException("HTTP " + code + " from " + url, null);
	}
}
