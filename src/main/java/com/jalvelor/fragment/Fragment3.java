/*
 * Backs the "my" tab of the main screen. On first show it fills in the stored user name, sends
 * taps on each menu entry to the screen for that entry, and hands logout to a listener the host
 * registers. It also posts the user id to the server once and, when the reply carries a review
 * state, writes it into the shared account object. onAttach must have run before onFirstShow,
 * because the host activity and account it uses are fetched there, and onCreateView must have
 * built the layout that onFirstShow searches.
 */
package com.jalvelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.activity.AboutCxActivity;
import com.jalvelor.activity.AccountInfoActivity;
import com.jalvelor.activity.MainActivity;
import com.jalvelor.activity.MemberListActivity;
import com.jalvelor.activity.MyAddressActivity;
import com.jalvelor.activity.MyCommissionActivity;
import com.jalvelor.activity.MyOrderActivity;
import com.jalvelor.activity.MyWalletActivity;
import com.jalvelor.activity.R;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的Tab
 */
public class Fragment3 extends BaseFragment {
	/**
	 * Root view built in onCreateView; onFirstShow looks up every control inside it.
	 */
	private View layout;

	// 自定义
	private MainActivity mMainActivity;
	/**
	 * Account object shared through the application; read for the user name and id, and updated
	 * with the review state.
	 */
	private MyAccount myAccount;

	// 控件引用
	private TextView userName;
	private View myOrderBtn;
	private View myWalletBtn;
	private View myCommissionBtn;
	private View vipListBtn;
	private View shipAddressBtn;
	private View accountInfoBtn;
	private View goUpVipBtn;
	private View aboutXcBtn;
	private View finishLoginBtn;
	/**
	 * The logout entry calls this directly, so the host must set it before that entry can be
	 * tapped.
	 */
	private OnLogoutClickListener mOnLogoutClickListener;

	/**
	 * Lets the host decide what logout does; this fragment only reports the tap.
	 */
	public interface OnLogoutClickListener {
		public void onLogoutClick();
	}

	public void setOnLogoutClickListener(OnLogoutClickListener l) {
		mOnLogoutClickListener = l;
	}

	@Override
	public void onFirstShow() {
		userName = (TextView) layout.findViewById(R.id.user_name);
		userName.setText(myAccount.userName);

		myOrderBtn = layout.findViewById(R.id.my_order_btn);
		myOrderBtn.setOnClickListener(mOnClickListener);
		myWalletBtn = layout.findViewById(R.id.my_wallet_btn);
		myWalletBtn.setOnClickListener(mOnClickListener);

		myCommissionBtn = layout.findViewById(R.id.my_commission_btn);
		myCommissionBtn.setOnClickListener(mOnClickListener);
		vipListBtn = layout.findViewById(R.id.vip_list_btn);
		vipListBtn.setOnClickListener(mOnClickListener);
		shipAddressBtn = layout.findViewById(R.id.ship_address_btn);
		shipAddressBtn.setOnClickListener(mOnClickListener);
		accountInfoBtn = layout.findViewById(R.id.account_info_btn);
		accountInfoBtn.setOnClickListener(mOnClickListener);
		goUpVipBtn = layout.findViewById(R.id.go_up_vip_btn);
		goUpVipBtn.setOnClickListener(mOnClickListener);
		aboutXcBtn = layout.findViewById(R.id.about_xc_btn);
		aboutXcBtn.setOnClickListener(mOnClickListener);

		finishLoginBtn = layout.findViewById(R.id.finish_login_btn);
		finishLoginBtn.setOnClickListener(mOnClickListener);
		
		// Started last, after the views are wired, so the menu works while the status request is
		// still in flight.
		getCheckUserIdCardStatus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment3_layout, null);
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host is cast to MainActivity, so this fragment only works inside that activity; the
		// account comes from its application object.
		mMainActivity = (MainActivity) getActivity();
		MyApplication mMyApplication = (MyApplication) mMainActivity.getApplication();
		myAccount = mMyApplication.getMyAccount();
	}

	/**
	 * One dispatcher for all menu entries; an id with no case reaches default and does nothing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_order_btn:
				Intent intent = new Intent(mMainActivity, MyOrderActivity.class);
				// Tells the order screen to open on its all-orders view.
				intent.putExtra("action", "order_all");
				startActivity(intent);
				break;
			case R.id.my_wallet_btn:
				Intent walletIntent = new Intent(mMainActivity, MyWalletActivity.class);
				startActivity(walletIntent);
				break;
			case R.id.my_commission_btn:
				Intent yjInteng = new Intent(mMainActivity, MyCommissionActivity.class);
				startActivity(yjInteng);
				break;
			case R.id.vip_list_btn:
				Intent memberInteng = new Intent(mMainActivity, MemberListActivity.class);
				startActivity(memberInteng);
				break;
			case R.id.ship_address_btn:
				Intent addressIntent = new Intent(mMainActivity, MyAddressActivity.class);
				startActivity(addressIntent);
				break;
			case R.id.account_info_btn:
				Intent accountIntent = new Intent(mMainActivity, AccountInfoActivity.class);
				startActivity(accountIntent);
				break;
			case R.id.go_up_vip_btn:
				// The upgrade entry opens no screen and only shows a short notice.
				Toast.makeText(mMainActivity, "升级VIP开发中...", Toast.LENGTH_SHORT).show();
				break;
			case R.id.about_xc_btn:
				Intent aboutIntent = new Intent(mMainActivity, AboutCxActivity.class);
				startActivity(aboutIntent);
				break;
			case R.id.finish_login_btn:
				mOnLogoutClickListener.onLogoutClick();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * 获取会员的审核状态
	 */
	private void getCheckUserIdCardStatus(){
		String URL = "http://www.shop.example/mobile.php?r=site/Indtype";

		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		// Asynchronous POST carrying the user id: the reply text goes to the parser, and a failure
		// message is shown as a toast.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				
				getCheckIdCardStatusReplyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mMainActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 解析 网络请求 数据
	 * @param replyStr
	 */
	private void getCheckIdCardStatusReplyAnalyse(String replyStr){
		if(TextUtils.isEmpty(replyStr)){
			Toast.makeText(mMainActivity, "返回数据为空", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// optInt yields 0 when the key is missing, so a reply without a status field is
				// treated like status 0.
				int status = jsonObject.optInt("status");
				if(status == 0){
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					// optString gives an empty string for a missing key, which the check below
					// skips, leaving the stored state as it was.
					String realNameCheck = rJSONObject.optString("real_name_check");
					
					if(!TextUtils.isEmpty(realNameCheck)){
						// The text is read as an integer, so "1" is stored as 1 in the account.
						myAccount.upRealNameCheckOnFile(Integer.valueOf(realNameCheck));
					}
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged; the user sees nothing and the account is not
				// changed.
				e.printStackTrace();
			}
		}
	}
}
