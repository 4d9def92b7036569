/*
 * Static helpers for reading the installed version and showing a toast from any thread.
 */
package com.jalvelor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class Utils {

	/**
	 * 获得已安装软件的版本 : {versionCode, versionName}, 失败返回null
	 */
	public static String[] getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Index 0 is versionCode as a string, index 1 is versionName; SoftUpdateDatator parses
			// index 0 as an int.
			return new String[] { String.valueOf(info.versionCode), info.versionName };
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 在主线程提示: 队列的工作线程上也可以调用
	 */
	public static void toastOnUiThread(final Activity activity, final String msg) {
		// runOnUiThread posts when called from another thread and runs at once when already on the
		// UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
