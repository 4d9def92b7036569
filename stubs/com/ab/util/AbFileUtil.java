// Stands in for the AndBase library (own code, only the members this app calls).
package com.ab.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ab.global.AbAppException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbFileUtil {
	/** Writes the bytes to the file, creating its folders; the caller's boolean is not used. */
	public static void writeByteArrayToSD(String path, byte[] data, boolean unused) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			Log.e("AbFileUtil", "write failed: " + path, e);
		}
	}

	/** A preview no larger than width x height, or null when the file is missing or unreadable; type is not used. */
	public static Bitmap getBitmapFromSD(File file, int type, int width, int height) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (opts.outWidth / (opts.inSampleSize * 2) >= width && opts.outHeight / (opts.inSampleSize * 2) >= height) {
			opts.inSampleSize *= 2;
		}
		Bitmap b = BitmapFactory.decodeFile(file.getPath(), opts);
		if (b == null || (b.getWidth() <= width && b.getHeight() <= height)) {
			return b;
		}
		float scale = Math.min((float) width / b.getWidth(), (float) height / b.getHeight());
		return Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * scale)), Math.max(1, (int) (b.getHeight() * scale)), true);
	}

	/**
	 * Blocking multipart/form-data POST of the params and every file entry ("action" = field name,
	 * "files_key" = file name, "files_value" = java.io.File), sent to the shop.server setting when set
	 * (keeping the URL's path and query). Returns the reply body (UTF-8).
	 */
	public static String postFile1(String url, HashMap<String, String> params, List<HashMap<String, Object>> files) throws AbAppException {
		String boundary = "----AbBoundary" + System.nanoTime();
		HttpURLConnection conn = null;
		try {
			URL target = new URL(url);
			String server = System.getProperty("shop.server");
			if (server != null && server.length() > 0) {
				target = new URL(server.replaceAll("/+$", "") + target.getFile());
			}
			conn = (HttpURLConnection) target.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> p : params.entrySet()) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n" + p.getValue() + "\r\n");
			}
			for (HashMap<String, Object> f : files) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.get("action") + "\"; filename=\""
						+ f.get("files_key") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				try (InputStream in = new FileInputStream((File) f.get("files_value"))) {
					copy(in, out);
				}
				write(out, "\r\n");
			}
			write(out, "--" + boundary + "--\r\n");
			out.close();
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new AbAppException("HTTP " + code + " from " + target, null);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				copy(in, body);
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new AbAppException("upload failed: " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
	}
}
