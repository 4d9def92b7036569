package com.jalvelor.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Utils {

	/**
	 * 获得已安装软件的版本 : {versionCode, versionName}, 失败返回null
	 */
	public static String[] getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return new String[] { String.valueOf(info.versionCode), info.versionName };
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
