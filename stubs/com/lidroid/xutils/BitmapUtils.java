// Stands in for the xUtils library's BitmapUtils (own code, only the members this app calls).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;

import java.util.Map;
import java.util.WeakHashMap;

/** Loads images in the background (through HttpUtils' executor and server setting). */
public class BitmapUtils {

	/** Decoded images by URL, shared by all instances. */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** The URL each view was last asked to show (main thread only): the latest call wins. */
	private static final Map<ImageView, String> LAST_URL = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
	}

	/** Shows the image at uri in view; null, empty or bad URLs and failed loads are ignored. */
	public void display(final ImageView view, final String uri) {
		LAST_URL.put(view, uri);
		if (uri == null || uri.length() == 0) {
			return;
		}
		Bitmap cached = CACHE.get(uri);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					byte[] data = HttpUtils.fetch(uri, null);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (HttpException e) {
					return;
				}
				if (bitmap == null) {
					return;
				}
				CACHE.put(uri, bitmap);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(LAST_URL.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
