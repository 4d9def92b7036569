// Stands in for the xUtils library's LogUtils (own code, only the members this app calls).
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void d(String msg) {
		Log.d("xUtils", msg);
	}
}
