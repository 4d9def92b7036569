/*
 * Header view of the VIP earnings list that shows three earnings totals and offers a dialog for
 * moving the available VIP earnings into the balance. refresh() fills the totals and copies the
 * available amount into the dialog content, where the positive button checks that every field is
 * filled and that the requested amount does not exceed that amount before posting the transfer. A
 * status-0 reply closes the dialog and clears its fields; any parsed reply is reported to the
 * listener set through setOnOverTransfersListener, and its status message is shown.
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
 * VIP收益头部项
 *
 */
class VipShouyiHeadItem extends FrameLayout{

    private TextView totalVipEarnings,turnInYuE;
    private TextView turnedVipEarnings;
    private TextView vipEarnings01;
    /**
     * Closed here only on cancel or after a successful transfer, so a refused or failed attempt
     * keeps the entered values for another try.
     */
    private DoubleButtonsNotDismissDialog mDoubleButtonsNotDismissDialog;
    /**
     * Dialog content whose kyYuE text, set by refresh(), is the upper bound for the amount typed
     * into zrJeEdi.
     */
    private ViewHolder mViewHolder;
    private MyAccount mMyAccount;
    private ProgressDialog mProgressDialog;
    private OnOverTransfersListener mOnOverTransfersListener;

    @SuppressLint("InflateParams")
	public VipShouyiHeadItem(Context context,MyAccount myAccount) {
        super(context);
        mMyAccount = myAccount;
        View layout = LayoutInflater.from(context).inflate(R.layout.vip_shouyi_head_item, null);
        totalVipEarnings = (TextView) layout.findViewById(R.id.total_vip_earnings);
        turnedVipEarnings = (TextView) layout.findViewById(R.id.turned_vip_earnings);
        vipEarnings01 = (TextView) layout.findViewById(R.id.vip_earnings01);
        turnInYuE = (TextView) layout.findViewById(R.id.turn_in_yu_e);

		// mOnClickListener is already assigned at this point because field initializers run before
		// the constructor body.
		turnInYuE.setOnClickListener(mOnClickListener);		
        
        mViewHolder = new ViewHolder(context);
        
        String zryeText = getContext().getResources().getString(R.string.yu_e_zr_text);
        
        mDoubleButtonsNotDismissDialog = DialogFactory.newDoubleButtonsNotDismissDialog(getContext(),-1);
        mDoubleButtonsNotDismissDialog.setHint(zryeText);
        mDoubleButtonsNotDismissDialog.addContentView(mViewHolder);
        
		// Built but not shown here; onPositiveClick shows it before the transfer request, and each
		// reply path dismisses it.
		mProgressDialog = new ProgressDialog(getContext());
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
        
        addView(layout);
    }

    /**
     * Expects the keys written by the fragment's header parser; the available amount goes both
     * into the header and into the dialog, where it bounds the transfer.
     */
    public void refresh(HashMap<String,Object> dataMap) {
    	String myTolVipYj = (String) dataMap.get("my_tol_vip_yj");
    	String havTranVipYj = (String) dataMap.get("hav_tran_vip_yj");
    	String levVipYj = (String) dataMap.get("lev_vip_yj");
        totalVipEarnings.setText("¥" + myTolVipYj);
        turnedVipEarnings.setText("¥" + havTranVipYj);
        vipEarnings01.setText("¥" + levVipYj);
        mViewHolder.kyYuE.setText(levVipYj);
    }

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mDoubleButtonsNotDismissDialog.setOnPositiveClickListener(new DialogFactory.OnPositiveClickListener() {
				@Override
				public void onPositiveClick() {
					String kyYuStr = mViewHolder.kyYuE.getText().toString().trim();
					String zrJeStr = mViewHolder.zrJeEdi.getText().toString().trim();
					String payPwdStr = mViewHolder.payPwdEdi.getText().toString().trim();
					boolean isWrite = isWriteAll(kyYuStr,zrJeStr,payPwdStr);
					if(isWrite){
						try {
							// Compared as floats; e.g. available 10.5 with a request of 10 passes,
							// while 11 shows the insufficient-balance toast. A non-numeric value
							// in either field lands in the catch and shows the incomplete-input
							// toast.
							float kyYuF = Float.valueOf(kyYuStr);
							float zrJeF = Float.valueOf(zrJeStr);
							if(kyYuF >= zrJeF){
								mProgressDialog.show();
								// The trimmed amount string is sent, not the parsed float.
								vipZrYeHttp(zrJeStr,payPwdStr);
							}else{
								Toast.makeText(getContext(), "您的余额不足", Toast.LENGTH_SHORT).show();
							}
						} catch (NumberFormatException e) {
							Toast.makeText(getContext(), "您的可用金额为0，或其他信息没填写完整", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getContext(), "您的可用金额为0，或其他信息没填写完整", Toast.LENGTH_SHORT).show();
					}
				}
			});
			mDoubleButtonsNotDismissDialog.setOnNegativeClickListener(new DialogFactory.OnNegativeClickListener() {
				@Override
				public void onNegativeClick() {
					mViewHolder.clearAllEdt();
					mDoubleButtonsNotDismissDialog.dismiss();
				}
			});
			mDoubleButtonsNotDismissDialog.show();
		}
	};
	
	/**
	 * True only if all three strings are non-empty; the caller trims first, so input that is only
	 * spaces counts as empty.
	 */
	private boolean isWriteAll(String kyYe,String money,String paypass){
    	if(!TextUtils.isEmpty(kyYe) && !TextUtils.isEmpty(money) && !TextUtils.isEmpty(paypass)){
    		return true;
    	}else{
    		return false;
    	}
    }
    
	private void myDismissDialog(){
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * 转入余额网络请求部分
	 */
	private void vipZrYeHttp(String money,String paypass) {
		String URL = "https://www.shop.example/mobile.php?r=site/Transfer";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", mMyAccount.userId);
		mRequestParams.addBodyParameter("money", money);
		mRequestParams.addBodyParameter("paypass", paypass);
		// Asynchronous; a network failure only dismisses the progress dialog and shows a toast,
		// leaving the transfer dialog open.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				vipZrYeReplyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				myDismissDialog();
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 转入余额解析
	 * @param replyStr：服务器返回值
	 */
	private void vipZrYeReplyAnalyse(String replyStr) {
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Toast.makeText(getContext(), "返回数据为空", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(replyStr);
			int status = jsonObject.optInt("status");
			// The server's statusMsg is shown for every status, success or not.
			String statusMsg = (String)jsonObject.opt("statusMsg");
			if (status == 0) {
				mDoubleButtonsNotDismissDialog.dismiss();
				mViewHolder.clearAllEdt();
				// On success the fragment's listener queues a refresh, so the new totals come from
				// the server rather than being computed here.
				mOnOverTransfersListener.onResult(true);
			}else{
				mOnOverTransfersListener.onResult(false);
			}
			Toast.makeText(getContext(), statusMsg, Toast.LENGTH_SHORT).show();
			myDismissDialog();
		}catch(Exception e){
			myDismissDialog();
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	public void setOnOverTransfersListener(OnOverTransfersListener listener){
		mOnOverTransfersListener = listener;
	}
	
	/**
	 * Receives true after a status-0 transfer reply and false for any other status; it is not
	 * called when the reply is empty or fails to parse.
	 */
	public static interface OnOverTransfersListener {
        void onResult (boolean isSuccess);
    }
}
