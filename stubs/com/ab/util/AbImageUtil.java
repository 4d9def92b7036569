// Stands in for the AndBase library (own code, only the members this app calls).
package com.ab.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class AbImageUtil {
	/** Compresses the bitmap at full quality; the caller's boolean is not used. */
	public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format, boolean unused) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}
}
