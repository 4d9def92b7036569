/*
 * Lets a signed-in user change the login password. Tapping OK reads three fields, checks that none
 * is empty, and posts them with the account's user id. The JSON reply decides whether the screen
 * closes. The progress dialog is shown just before the request, and every outcome (success, empty
 * reply, malformed reply or network failure) dismisses it through myDismissDialog. No local check
 * compares the two new-password entries; both are posted as typed.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import org.json.JSONObject;

/**
 * 修改登陆密码
 * */
public class UpLoginPwdActivity extends Activity {

	private Button backBtn, okBtn;
	
	private EditText oldPwdEdi, newPwdEdi01, newPwdEdi02;
	
	private ProgressDialog mProgressDialog;
	private MyAccount myAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_login_pwd_layout);
		
		initViews();
	}

	private void initViews() {
		
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		okBtn = (Button) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(mOnClickListener);
		
		oldPwdEdi = (EditText) findViewById(R.id.old_pwd_edi);
		newPwdEdi01 = (EditText) findViewById(R.id.new_pwd_edi01);
		newPwdEdi02 = (EditText) findViewById(R.id.new_pwd_edi02);
		
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		// Not cancelable, so the user cannot close it while the request is pending; only
		// myDismissDialog closes it.
		mProgressDialog.setCancelable(false);
		
		// upPwdHttp reads myAccount.userId, so this must be set before the OK button can be
		// handled, which is why it happens in initViews.
		myAccount = ((MyApplication)getApplication()).getMyAccount();
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.back_btn:
				
				finish();
				
				break;
				
			case R.id.ok_btn:
				
				// Trimming means a field holding only spaces counts as empty in isWriteAll, and
				// inner spaces are kept, so " a b " is sent as "a b".
				String oldPwd = oldPwdEdi.getText().toString().trim();
				String newPwd01 = newPwdEdi01.getText().toString().trim();
				String newPwd02 = newPwdEdi02.getText().toString().trim();
				// 判断数据是否填写完整
				boolean isAll = isWriteAll(oldPwd, newPwd01, newPwd02);
				if (isAll) {
					mProgressDialog.show();
					upPwdHttp(oldPwd, newPwd01, newPwd02);
				} else {
					Toast.makeText(UpLoginPwdActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * True only when all three trimmed values are non-empty. For example, ("old", "new", "") gives
	 * false, and the caller shows the "请填写完整" toast instead of sending.
	 */
	private boolean isWriteAll(String oldPwd, String newPwd01, String newPwd02) {
		if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd01) && !TextUtils.isEmpty(newPwd02)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 修改密码
	 * */
	private void upPwdHttp(String oldPwd, String newPwd01, String newPwd02) {
		
		String URL = "https://www.shop.example/mobile.php?r=site/Uppass";
		
		// A new HttpUtils is made for each tap; no request object is kept between taps.
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mRequestParams.addBodyParameter("password", oldPwd);
		mRequestParams.addBodyParameter("password_n", newPwd01);
		mRequestParams.addBodyParameter("password_r", newPwd02);
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String replyStr = responseInfo.result;
				upPwdReplyAnalyse(replyStr);
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
				myDismissDialog();
				Toast.makeText(UpLoginPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
				
			}
			
		});
	}
	
	/**
	 * 信息回复的解析
	 * */
	private void upPwdReplyAnalyse(String replyStr) {
		
		if (TextUtils.isEmpty(replyStr)) {
			
			myDismissDialog();
			Toast.makeText(UpLoginPwdActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
			
		} else {
			
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// optInt yields 0 when "status" is missing or not numeric, and 0 is the branch
				// that closes the screen.
				int status = jsonObject.optInt("status");
				// 提示信息
				String statusMsg = (String) jsonObject.opt("statusMsg");
				
				if (status == 0) {
					// finish only asks for the screen to close; the toast and the dialog dismissal
					// below still run in this call.
					finish();
				}
				
				Toast.makeText(UpLoginPwdActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
				
				myDismissDialog();
				
			} catch (Exception e) {
				myDismissDialog();
				e.printStackTrace();
				Toast.makeText(UpLoginPwdActivity.this, "返回数据有误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void myDismissDialog() {
		// The isShowing check lets every reply path call this without tracking whether the dialog
		// was opened.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
