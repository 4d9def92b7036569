/*
 * Shows the welcome layout for a fixed delay, then opens the feature-introduction screen on the
 * first launch or the main screen on later launches, closing itself either way.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

/**
 * 功能                       欢迎进入界面
 * */

public class WellcomeActivity extends Activity {
	
	private final int WHAT_GO_MAINACTIVITY = 1;
	
	private final int MIN_DELAY = 2000;
	
	/**
	 * Created on the main thread with the activity, so the delayed message is handled there and
	 * can read myAccount directly.
	 */
	private WellcomeHandler mHandler = new WellcomeHandler();
	
	private MyAccount myAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wellcome_layout);
		
		MyApplication myApplication = (MyApplication)getApplication();
		// Runs before getMyAccount, so the account and its first-launch flag are read after the
		// application's setup.
		myApplication.initializeThings();
		myAccount = myApplication.getMyAccount();
		
		// 2秒之后 , 发送消息跳转页面
		mHandler.sendEmptyMessageDelayed(WHAT_GO_MAINACTIVITY, MIN_DELAY);
	}
	
	@Override
	protected void onDestroy() {
		// Left by Back during the delay: the next screen is not opened afterwards.
		mHandler.removeMessages(WHAT_GO_MAINACTIVITY);
		super.onDestroy();
	}
	
	private class WellcomeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == WHAT_GO_MAINACTIVITY) {
				
				// isFirstStartUpApp 为true 表示 是第一次启动应用程序
				if (myAccount.isFirstStartUpApp) {
					
					// 修改为false 表示不是第一次启动程序
					myAccount.saveIsFirstStartUpApp(false);
					
					// 跳转到新特性页面
					Intent intent = new Intent();
					intent.setClass(WellcomeActivity.this, NewCharacteristicActivity.class);
					startActivity(intent);
					// Both branches call finish, so pressing Back on the next screen does not
					// return to this one.
					finish();
					
				} else {
					
					// 不是第一次启动应用 , 直接跳转到 主页面
					Intent intent = new Intent();
					intent.setClass(WellcomeActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
			
		}

	}
}
