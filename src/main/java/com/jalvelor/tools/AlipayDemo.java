/*
 * Runs a payment request on a new background thread and reports the boolean outcome to the
 * listener on the activity's UI thread.
 */
package com.jalvelor.tools;

import android.app.Activity;

import payservice.PayService;

/**
 * 支付宝支付 : 把订单交给支付服务 (后台线程), 在主线程回调支付结果
 */
public class AlipayDemo {

	private Activity mActivity;
	private OnPayResultListener mOnPayResultListener;

	public AlipayDemo(Activity activity) {
		mActivity = activity;
	}

	public void setOnPayResultListener(OnPayResultListener listener) {
		mOnPayResultListener = listener;
	}

	public void setPay(final String subject, final String body, final String price, final String outTradeNo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The listener is read only when the result arrives, so it must be set by then; a
				// null listener throws on the UI thread.
				final boolean paid = PayService.gateway.pay(subject, body, price, outTradeNo);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (paid) {
							mOnPayResultListener.onPaySuccess();
						} else {
							mOnPayResultListener.onPayfailure();
						}
					}
				});
			}
		}).start();
	}

	public interface OnPayResultListener {
		void onPaySuccess();

		void onPayfailure();
	}
}
