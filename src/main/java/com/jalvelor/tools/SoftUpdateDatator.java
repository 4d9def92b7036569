/*
 * Asks the server for the latest version code with an asynchronous POST and compares it with the
 * installed code from Utils.getVersion. getIsNewVersion() reads the stored outcome, which is false
 * until a successful check, so callers must wait for the reply before reading it.
 */
package com.jalvelor.tools;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件版本更新检测 : checkVersion() 向服务器请求最新版本, getIsNewVersion() 返回结果 (未返回或失败为false)
 */
public class SoftUpdateDatator {

	private static final String URL = "http://www.shop.example/mobile.php?r=site/Appversion";

	private Context mContext;
	private boolean isNewVersion;

	public SoftUpdateDatator(Context context) {
		mContext = context;
	}

	public void checkVersion() {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, URL, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String[] version = Utils.getVersion(mContext);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					JSONObject root = jsonObject.optJSONObject("root");
					// Only status 0 with a root object and a known installed version changes the
					// flag; other replies, parse errors and network failures keep the old value.
					// E.g. server "2" against installed 1 gives true, and a later "1" sets it back
					// to false.
					if (jsonObject.optInt("status", -1) == 0 && root != null && version != null) {
						isNewVersion = Integer.parseInt(root.optString("versionCode")) > Integer.parseInt(version[0]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	public boolean getIsNewVersion() {
		return isNewVersion;
	}
}
