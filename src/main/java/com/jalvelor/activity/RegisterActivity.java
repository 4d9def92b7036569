/*
 * Runs the registration form. Typing a phone number enables the code button, which posts that
 * number to the SMS endpoint. The register button checks the required fields, shows a blocking
 * progress dialog and posts the whole form. Each reply is parsed as JSON, with status 0 meaning
 * success. On success registSuccess is set and finish hands the submitted phone back to the caller
 * as result 1; any other way out returns result 0.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.views.IntervalButton;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity{

	
	private Button backRegister;
	private ImageView headImg;
	private EditText phoneNumber;
	private EditText passwordEdi01;
	private EditText passwordEdi02;
	private EditText userName;
	private EditText tjCode;
	private EditText smsSecurityCode;
	private IntervalButton getTestCode;
	private Button registerBtn;
	private TextView atOnceLogin;
	private ProgressDialog mProgressDialog;
	/**
	 * Captured when register is tapped, so the result carries the number actually submitted even
	 * if the field is edited while the request runs.
	 */
	private String userPhoneStr;
	/**
	 * Only a status 0 register reply sets this; finish reads it to pick the result code.
	 */
	private boolean registSuccess = false;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_register:
				finish();
				break;
			case R.id.get_test_code:
				String userMobile = phoneNumber.getText().toString().trim();
				getSecurityCodeHttp(userMobile);
				break;
			case R.id.register_btn:
				// Username and recommend code are optional: checkEdi ignores them, and they are
				// sent even when empty.
				userPhoneStr = phoneNumber.getText().toString().trim();
				String pwdEdi01 = passwordEdi01.getText().toString().trim();
				String pwdEdi02 = passwordEdi02.getText().toString().trim();
				String userNameStr = userName.getText().toString().trim();
				String tiCodeStr = tjCode.getText().toString().trim();
				String smsSecurityCodeStr = smsSecurityCode.getText().toString().trim();
				boolean isWriteAll = checkEdi(userPhoneStr, pwdEdi01, pwdEdi02, smsSecurityCodeStr);
				if (isWriteAll) {
					// The dialog cannot be cancelled and is modal, so it also blocks repeat taps
					// until a reply or failure dismisses it.
					mProgressDialog.show();
					userRegisterHttp(userPhoneStr, pwdEdi01, pwdEdi02, userNameStr, tiCodeStr, smsSecurityCodeStr);
				} else {
					Toast.makeText(RegisterActivity.this, "请填写完整带*号的或验证码", Toast.LENGTH_SHORT).show();
				}
				break;
			// Both this link and the back button go through the finish override, so they return
			// result 0 unless registration already succeeded.
			case R.id.at_once_login:
				finish();
				break;
			}
		}
	};
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every edit; whitespace alone leaves the button disabled, since "  " trims to
			// length 0.
			boolean sign = phoneNumber.getText().toString().trim().length() > 0;
			if (sign) {
				getTestCode.setEnabled(true);
			} else {
				getTestCode.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		initViews();
	}
	
	private void initViews(){
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		mProgressDialog.setCancelable(false);
		backRegister = (Button) findViewById(R.id.back_register);
		backRegister.setOnClickListener(mOnClickListener);
		headImg = (ImageView) findViewById(R.id.head_img);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		phoneNumber.addTextChangedListener(mTextWatcher);
		passwordEdi01 = (EditText) findViewById(R.id.password_edi01);
		passwordEdi02 = (EditText) findViewById(R.id.password_edi02);
		userName = (EditText) findViewById(R.id.user_name);
		tjCode = (EditText) findViewById(R.id.tj_code);
		smsSecurityCode = (EditText) findViewById(R.id.sms_security_code);
		getTestCode = (IntervalButton) findViewById(R.id.get_test_code);
		getTestCode.setOnClickListener(mOnClickListener);
		// Disabled at start because the phone field starts empty; only the watcher turns it on.
		getTestCode.setEnabled(false);
		registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(mOnClickListener);
		atOnceLogin = (TextView) findViewById(R.id.at_once_login);
		atOnceLogin.setOnClickListener(mOnClickListener);
	}
	/**
	 * 检查输入框输入是否完整
	 */
	private boolean checkEdi(String phoneNumber, String passWord01,String passWord02, String smsSecurityCodeStr) {
		// TextUtils.isEmpty is true for null or length 0, and callers pass trimmed text, so a
		// field of only spaces fails.
		return !TextUtils.isEmpty(phoneNumber)
				&& !TextUtils.isEmpty(passWord01)
				&& !TextUtils.isEmpty(passWord02)
				&& !TextUtils.isEmpty(smsSecurityCodeStr);
	}
	
	/**
	 * 获取验证码
	 */
	private void getSecurityCodeHttp(String userMobile) {
		final String URL = "http://www.shop.example/mobile.php?r=site/Msgsend"; 
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("mobile", userMobile);
		mRequestParams.addBodyParameter("type", "1");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				// No dialog is shown for this request, so neither callback has one to dismiss.
				getSecurityCodeReplyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void getSecurityCodeReplyAnalyse(String replyStr){
		if (TextUtils.isEmpty(replyStr)) {
			Toast.makeText(RegisterActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// optInt gives 0 when status is missing or not numeric, so such a reply shows
				// nothing; only a non-zero status shows the server's statusMsg.
				int status = jsonObject.optInt("status");
				String statusMsg = (String) jsonObject.opt("statusMsg");
				if (status != 0) {
					Toast.makeText(RegisterActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
				} 
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this, "返回数据有误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 注册
	 * @param mobile 手机号码
	 * @param password01 密码一
	 * @param password02 密码二
	 * @param username 用户名
	 * @param recommend 推荐码
	 * @param code 验证码
	 */
	private void userRegisterHttp(String mobile, String password01,String password02,String username,String recommend,String code) {
		final String URL = "https://www.shop.example/mobile.php?r=member/Reg"; 
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("mobile", mobile);
		mRequestParams.addBodyParameter("password", password01);
		// Both password fields are sent as entered, as password and password2.
		mRequestParams.addBodyParameter("password2", password02);
		mRequestParams.addBodyParameter("username", username);
		mRequestParams.addBodyParameter("recommend", recommend);
		mRequestParams.addBodyParameter("code", code);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				userRegisterReplyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Like the empty-reply and parse-error paths, this dismisses the dialog shown at
				// the tap.
				myDismissDialog();
				Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void userRegisterReplyAnalyse(String replyStr){
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Toast.makeText(RegisterActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				String statusMsg = (String) jsonObject.opt("statusMsg");
				// Status 0, or a missing status read as 0, counts as success; finish only marks
				// the activity to close, so the toast and dismiss below still run.
				if (status == 0) {
					registSuccess = true;
					finish();
				}
				// Shows statusMsg for success and failure alike.
				Toast.makeText(RegisterActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
				myDismissDialog();
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this, "返回数据有误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void myDismissDialog(){
		// Checked first, so a call when the dialog is already gone does nothing.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	

	@Override
	public void finish() {
		// Result 1 signals a new account and carries the phone under user_phone; result 0 is the
		// value of RESULT_CANCELED.
		if (registSuccess) {
			Intent data = new Intent();
			data.putExtra("user_phone", userPhoneStr);
			setResult(1, data);
		} else {
			setResult(0);
		}
		super.finish();
	}
}
