/*
 * Holds the signed-in user's account state in public fields, mirrored into a private
 * SharedPreferences file. The constructor loads every field, and each mutator sets the field first
 * and then commits the same key synchronously, so memory and file stay in step only when changes
 * go through these methods; writing a public field directly is not persisted. Logging out wipes
 * the file but keeps the first-start flag.
 */
package com.jalvelor.optimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 用户账户信息, 保存在SharedPreferences("my_account")中
 */
public class MyAccount {

	public static final String PREFS_NAME = "my_account";

	public boolean hasLogined;
	public boolean isFirstStartUpApp;
	public String userId;
	public String userName;
	public String userMobile;
	public String userDefAddressId;
	// 0 审核中 1 通过 2 未通过
	public int realNameCheck;
	// 0 未设置支付密码
	public int paypasstype;

	private SharedPreferences mPreferences;

	MyAccount(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults for a fresh install: first start true, not logged in, null user strings, empty
		// address id, and 0 for both status codes.
		isFirstStartUpApp = mPreferences.getBoolean("is_first_start_up_app", true);
		hasLogined = mPreferences.getBoolean("has_logined", false);
		userId = mPreferences.getString("user_id", null);
		userName = mPreferences.getString("user_name", null);
		userMobile = mPreferences.getString("user_mobile", null);
		userDefAddressId = mPreferences.getString("user_def_address_id", "");
		realNameCheck = mPreferences.getInt("real_name_check", 0);
		paypasstype = mPreferences.getInt("paypasstype", 0);
	}

	/**
	 * 登录成功, 保存用户信息
	 */
	public void onLoginSuccess(HashMap<String, Object> user) {
		hasLogined = true;
		userId = (String) user.get("id");
		userName = (String) user.get("username");
		userMobile = (String) user.get("mobile");
		// The map must hold Integer values under these two keys; a missing key unboxes null and
		// throws before the commit, after the earlier fields have already changed in memory.
		realNameCheck = (Integer) user.get("real_name_check");
		paypasstype = (Integer) user.get("paypasstype");
		mPreferences.edit().putBoolean("has_logined", true).putString("user_id", userId)
				.putString("user_name", userName).putString("user_mobile", userMobile)
				.putInt("real_name_check", realNameCheck).putInt("paypasstype", paypasstype).commit();
	}

	/**
	 * 退出登录, 清除用户信息 (首次启动标记保留)
	 */
	public void onLogout() {
		hasLogined = false;
		userId = null;
		userName = null;
		userMobile = null;
		userDefAddressId = "";
		realNameCheck = 0;
		paypasstype = 0;
		// An editor applies clear() before its puts, so the file ends up holding only the
		// first-start flag.
		mPreferences.edit().clear().putBoolean("is_first_start_up_app", isFirstStartUpApp).commit();
	}

	public void saveIsFirstStartUpApp(boolean isFirst) {
		isFirstStartUpApp = isFirst;
		mPreferences.edit().putBoolean("is_first_start_up_app", isFirst).commit();
	}

	public void upRealNameCheckOnFile(int check) {
		realNameCheck = check;
		mPreferences.edit().putInt("real_name_check", check).commit();
	}

	public void upPaypasstypeOnFile(int type) {
		paypasstype = type;
		mPreferences.edit().putInt("paypasstype", type).commit();
	}

	/**
	 * 保存最近使用的收货地址ID
	 */
	public void saveUserRecentAddress(String addressId) {
		// Stored under the same key the constructor reads, so it survives restarts until logout
		// resets it to an empty string.
		userDefAddressId = addressId;
		mPreferences.edit().putString("user_def_address_id", addressId).commit();
	}
}
