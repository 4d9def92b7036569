/*
 * Runs a balance or voucher payment: setUserYeOrXfqPay shows a pay-password dialog, its confirm
 * button sends the password with the order key through payHttp, and the reply drives both the
 * dialog and the result listener. The dialog's cancel listener reports a cancelled payment, while
 * the paths that close it after a reply use dismiss(), which does not fire that listener, so each
 * closing reports once. A wrong password (status 2) keeps the dialog open for another try with no
 * callback.
 */
package com.jalvelor.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.jalvelor.dialog.CheckPayPasswordDialog;
import com.jalvelor.dialog.DialogFactory;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额或消费券支付 : 先输入支付密码, 再请求 site/Balancepay
 * (uid, paytype 4余额/6消费券, place_order 订单号, paypass 支付密码)
 * status 0 成功; status 2 支付密码错误 (对话框不关闭); 其他为失败
 */
public class YuEOrXiaoFeiQuanPay {

	private static final String URL = "http://www.shop.example/mobile.php?r=site/Balancepay";

	private Context mContext;
	private String uid;
	private OnYeOrXfqPayResultListener mOnYeOrXfqPayResultListener;

	public YuEOrXiaoFeiQuanPay(Context context, String uid) {
		mContext = context;
		this.uid = uid;
	}

	public void setOnYeOrXfqPayResultListener(OnYeOrXfqPayResultListener listener) {
		mOnYeOrXfqPayResultListener = listener;
	}

	/**
	 * @param source 0 新建的订单, 1 已有的订单 (请求相同)
	 */
	public void setUserYeOrXfqPay(final String payType, final String orderKey, int source) {
		// A new dialog per call; the result listener must be set before the user acts, since every
		// closing outcome calls it.
		final CheckPayPasswordDialog mDialog = DialogFactory.newCheckPayPasswordDialog(mContext, -1);
		mDialog.setOnPayPwdPositiveClickListener(new DialogFactory.OnPayPwdPositiveClickListener() {
			@Override
			public void onPayPwdPositiveClick(String payPwdStr) {
				payHttp(mDialog, payType, orderKey, payPwdStr);
			}
		});
		mDialog.setOnPayPwdNegativeClickListener(new DialogFactory.OnPayPwdNegativeClickListener() {
			@Override
			public void onPayPwdNegativeClick() {
				// cancel() rather than dismiss(), so onCancel below reports the cancellation.
				mDialog.cancel();
			}
		});
		// 取消按钮或返回键
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mOnYeOrXfqPayResultListener.onPayfailure("取消支付");
			}
		});
		mDialog.show();
	}

	private void payHttp(final CheckPayPasswordDialog mDialog, String payType, String orderKey, String payPwdStr) {
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", uid);
		mRequestParams.addBodyParameter("paytype", payType);
		mRequestParams.addBodyParameter("place_order", orderKey);
		mRequestParams.addBodyParameter("paypass", payPwdStr);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// These defaults cover an unparsable body: status -1 with the default message
				// falls through to the failure branch.
				int status = -1;
				String statusMsg = "支付失败";
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					status = jsonObject.optInt("status", -1);
					// The server's statusMsg replaces the default only when present.
					statusMsg = jsonObject.optString("statusMsg", statusMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (status == 2) {
					// 支付密码错误 : 清空后重新输入
					mDialog.clearPayPwdEdi();
					Toast.makeText(mContext, statusMsg, Toast.LENGTH_SHORT).show();
				} else {
					mDialog.dismiss();
					if (status == 0) {
						mOnYeOrXfqPayResultListener.onPaySuccess();
					} else {
						mOnYeOrXfqPayResultListener.onPayfailure(statusMsg);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On a network error the library's message is passed on as the failure reason.
				mDialog.dismiss();
				mOnYeOrXfqPayResultListener.onPayfailure(msg);
			}
		});
	}

	public interface OnYeOrXfqPayResultListener {
		void onPaySuccess();

		void onPayfailure(String statusMsg);
	}
}
