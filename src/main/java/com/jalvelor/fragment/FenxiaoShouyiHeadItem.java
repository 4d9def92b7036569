/*
 * Shows a header with order and commission figures and lets the user move remaining commission
 * into their balance. refresh fills the labels from a map and copies the remaining commission into
 * the dialog form's available-amount field. Clicking the transfer label opens a two-button dialog
 * holding that form. The positive button checks that all fields are filled and that the available
 * amount covers the requested amount, then POSTs uid, money and paypass. The JSON reply decides
 * whether the registered listener hears true or false, and each outcome closes the progress
 * dialog.
 */
package com.jalvelor.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.activity.R;
import com.jalvelor.dialog.DialogFactory;
import com.jalvelor.dialog.DoubleButtonsNotDismissDialog;
import com.jalvelor.optimize.MyAccount;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 收益Tab 头部显示View
 * 
 * */
@SuppressLint("InflateParams")
class FenxiaoShouyiHeadItem extends FrameLayout {
	/**
	 * Its userId is sent as the uid parameter of every transfer request.
	 */
	private MyAccount mMyAccount;

	private TextView chengjiaoOrder; // 成交数量
	private TextView chengjiaoTotalE; // 成交总额

	private TextView totalXiaofeiYongjin; // 累计消费佣金
	private TextView turnedYongjin; // 已转换佣金
	private TextView shenyuXiaofeiYongjin; // 剩余消费佣金
	private TextView turnInYuE; // 转入余额

	
	
	/**
	 * Form inside the transfer dialog; refresh writes its available-amount field, so the amount
	 * check compares against the last refreshed remaining commission.
	 */
	private FenXiaoViewHolder mFenXiaoViewHolder ;
	/**
	 * Built once and reused on every click; this class dismisses it only from the negative button
	 * or a status-0 reply, so a refused transfer leaves the form open to retry.
	 */
	private DoubleButtonsNotDismissDialog mDoubleButtonsNotDismissDialog;
	private ProgressDialog mProgressDialog;
	private OnFenXiaoOverTransfersListener mOnFenXiaoOverTransfersListener;

	public FenxiaoShouyiHeadItem(Context context, MyAccount myAccount) {
		super(context);

		mMyAccount = myAccount;

		// Inflated without a parent; addView at the end of the constructor attaches it as this
		// frame's child.
		View layout = LayoutInflater.from(context).inflate(
				R.layout.fenxiao_shouyi_head_item, null);

		

		chengjiaoOrder = (TextView) layout.findViewById(R.id.chengjiao_order);
		chengjiaoTotalE = (TextView) layout.findViewById(R.id.chengjiao_total_e);

		totalXiaofeiYongjin = (TextView) layout
				.findViewById(R.id.total_xiaofei_yongjin);

		turnedYongjin = (TextView) layout.findViewById(R.id.turned_yongjin);

		shenyuXiaofeiYongjin = (TextView) layout
				.findViewById(R.id.shenyu_xiaofei_yongjin);

		turnInYuE = (TextView) layout.findViewById(R.id.turn_in_yu_e);

		turnInYuE.setOnClickListener(mOnClickListener);
		
		mFenXiaoViewHolder = new FenXiaoViewHolder(context);

		String zryeText = getContext().getResources().getString(
				R.string.yu_e_zr_text);
		mDoubleButtonsNotDismissDialog = DialogFactory
				.newDoubleButtonsNotDismissDialog(getContext(), -1);
		mDoubleButtonsNotDismissDialog.setHint(zryeText);
		mDoubleButtonsNotDismissDialog.addContentView(mFenXiaoViewHolder);
		
		
		// Shown just before the request and closed through myDismissDialog on success, failure,
		// empty reply and parse error alike.
		mProgressDialog = new ProgressDialog(getContext());
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);

		addView(layout);
	}
	

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			// 弹出对话框
			mDoubleButtonsNotDismissDialog.setOnPositiveClickListener(new DialogFactory.OnPositiveClickListener() {

				public void onPositiveClick() {

					String kyYuStr = mFenXiaoViewHolder.kyYuE.getText().toString().trim();
					String zrJeStr = mFenXiaoViewHolder.zrJeEdi.getText().toString().trim();
					String payPwdStr = mFenXiaoViewHolder.payPwdEdi.getText().toString().trim();

					boolean isWrite = isWriteAll(kyYuStr, zrJeStr, payPwdStr);

					if (isWrite) {
						try {

							// Example: available "12.50" and requested "20" give 12.5 < 20, so the
							// shortage toast appears and no request is sent.
							float kyYuF = Float.valueOf(kyYuStr);

							float zrJeF = Float.valueOf(zrJeStr);

							if (kyYuF >= zrJeF) { // 可用余额不小于转入金额才可以转入

								mProgressDialog.show();

								// The trimmed text is sent rather than the parsed float, so the
								// server receives the amount exactly as typed.
								fenxiaoZrYeHttp(zrJeStr, payPwdStr);

							} else {
								
								Toast.makeText(getContext(), "您的余额不足", Toast.LENGTH_SHORT).show();
							}
						} catch (NumberFormatException e) {
							// An amount that is not a number, such as a lone ".", counts as not filled in.
							Toast.makeText(getContext(), "您的可用金额为0，或其他信息没填写完整", Toast.LENGTH_SHORT).show();
						}

					} else {
						
						Toast.makeText(getContext(), "您的可用金额为0，或其他信息没填写完整", Toast.LENGTH_SHORT).show();
					}

				}
				
			});
			
			mDoubleButtonsNotDismissDialog.setOnNegativeClickListener(new DialogFactory.OnNegativeClickListener() {
				
				public void onNegativeClick() {
					mDoubleButtonsNotDismissDialog.dismiss();
					// Clearing on cancel means the next opening does not show the abandoned
					// entries.
					mFenXiaoViewHolder.clearAllEdt();
					
				}
			});
			
			mDoubleButtonsNotDismissDialog.show();// 弹出对话框
		}

	};
	
	/**
	 * TextUtils.isEmpty treats both null and "" as empty; callers pass trimmed text, so
	 * whitespace-only input also fails.
	 */
	private boolean isWriteAll(String kyYe,String money,String paypass){

		if(!TextUtils.isEmpty(kyYe) && !TextUtils.isEmpty(money) && !TextUtils.isEmpty(paypass)){

			return true;

		}else{

			return false;

		}

	}

	/**
	 * 刷新数据值
	 * 
	 * */
	public void refresh(HashMap<String, Object> dataMap) {

		// Each value is cast to String, so the map must hold strings under these exact keys.
		String count = (String) dataMap.get("count");
		String sumpriice = (String) dataMap.get("sumpriice");
		String myTolXfYj = (String) dataMap.get("my_tol_xf_yj");
		String havTranXfYj = (String) dataMap.get("hav_tran_xf_yj");
		String levXfYj = (String) dataMap.get("lev_xf_yj");

		chengjiaoOrder.setText(count);
		chengjiaoTotalE.setText("\u00a5" + sumpriice);
		totalXiaofeiYongjin.setText("\u00a5" + myTolXfYj);
		turnedYongjin.setText("\u00a5" + havTranXfYj);
		shenyuXiaofeiYongjin.setText("\u00a5" + levXfYj);

		// The remaining commission becomes the upper limit checked when the user confirms a
		// transfer.
		mFenXiaoViewHolder.kyYuE.setText(levXfYj);

	}

	/**
	 * The isShowing guard lets every outcome call this even if the dialog was never shown or is
	 * already closed.
	 */
	private void myDismissDialog() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	// 分销人转入余额
	private void fenxiaoZrYeHttp(String  money, String  paypass) {

		
		String URL = "https://www.shop.example/mobile.php?r=site/Distransfer"; // 地址

		HttpUtils mHttpUtils = new HttpUtils();

		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", mMyAccount.userId);
		mRequestParams.addBodyParameter("money", money);
		mRequestParams.addBodyParameter("paypass", paypass);

		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
				new RequestCallBack<String>() {

					// Only means the HTTP exchange completed; whether the transfer happened is
					// read from the status field.
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String replyStr = responseInfo.result;
						fenxiaoZrYeReplyAnalyse(replyStr);
					}

					// Network failures show the library's message and leave the transfer dialog
					// and its entries as they were.
					public void onFailure(HttpException error, String msg) {
						myDismissDialog();
						Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT)
								.show();
					}
				});

	}

	private void fenxiaoZrYeReplyAnalyse(String replyStr) {

		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();

			Toast.makeText(getContext(), "返回数据为空", Toast.LENGTH_SHORT).show();
		} else {

			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				String statusMsg = (String) jsonObject.opt("statusMsg");

				// Status 0 is the only value treated as success.
				if (status == 0) {
					mDoubleButtonsNotDismissDialog.dismiss();
					mFenXiaoViewHolder.clearAllEdt();
					
					mOnFenXiaoOverTransfersListener.onResult(true);
				}else{
					
					mOnFenXiaoOverTransfersListener.onResult(false);
				}

				// The server's message is shown for success and refusal alike.
				Toast.makeText(getContext(), statusMsg, Toast.LENGTH_SHORT)
						.show();
				myDismissDialog();

			} catch (Exception e) {
				// Reached on malformed JSON or a statusMsg that is not a string; the listener is
				// then not told anything.
				myDismissDialog();
				Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

	}

	public void setOnFenXiaoOverTransfersListener(
			OnFenXiaoOverTransfersListener onFenXiaoOverTransfersListener) {
		mOnFenXiaoOverTransfersListener = onFenXiaoOverTransfersListener;
	}

	/**
	 * 分销 转入两余额 完成的监听回调
	 * */
	public interface OnFenXiaoOverTransfersListener {
		/**
		 * isOver is true only for a parsed reply with status 0, and false for any other status; it
		 * is not called after a network failure or an empty reply.
		 */
		public void onResult(boolean isOver);
	}

}
