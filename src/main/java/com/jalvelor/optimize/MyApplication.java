/*
 * Holds app-wide state: one account and one update checker, each created on its first get and
 * reused after, plus a list of activities registered for later closing. initializeThings() forces
 * the account load and starts the asynchronous version check.
 */
package com.jalvelor.optimize;

import android.app.Activity;
import android.app.Application;

import com.jalvelor.tools.SoftUpdateDatator;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application : 用户账户, 软件版本检测, 购买流程中的Activity记录
 */
public class MyApplication extends Application {

	private MyAccount myAccount;
	private SoftUpdateDatator mSoftUpdateDatator;
	// 购买流程中打开的Activity
	private List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Always the same instance; loaded from SharedPreferences on first use.
	 */
	public MyAccount getMyAccount() {
		if (myAccount == null) {
			myAccount = new MyAccount(this);
		}
		return myAccount;
	}

	public SoftUpdateDatator getSoftUpdateDatator() {
		if (mSoftUpdateDatator == null) {
			mSoftUpdateDatator = new SoftUpdateDatator(this);
		}
		return mSoftUpdateDatator;
	}

	/**
	 * 加载用户账户, 开始检测软件版本
	 */
	public void initializeThings() {
		getMyAccount();
		getSoftUpdateDatator().checkVersion();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public void finishActivity() {
		// Iterating a copy after clearing lets finish() callbacks touch activityList without
		// breaking the loop.
		List<Activity> list = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : list) {
			activity.finish();
		}
	}

	/**
	 * 关闭记录中该类的Activity
	 */
	public void finishSingleActivityByClass(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			// Exact class match, so subclasses are not closed; every matching instance is removed
			// and finished.
			if (activity.getClass().equals(cls)) {
				activityList.remove(activity);
				activity.finish();
			}
		}
	}
}
