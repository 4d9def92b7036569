/*
 * Signs a user in with a phone number and password and reports the outcome to whoever started this
 * screen. The login button trims both fields and checks that neither is empty. It then shows a
 * progress dialog and posts both values with xUtils HttpUtils. replyAnalyse parses the JSON reply,
 * hands the user fields to the shared MyAccount on status 0 and closes the screen. The overridden
 * finish turns myAccount.hasLogined into result code 1 or 0, and a registration that returns
 * result 1 pre-fills the phone field.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Request code for RegisterActivity; onActivityResult acts only on this code paired with
	 * result code 1.
	 */
	private static final int REGISTER_ACTIVITY = 0;
	
	/**
	 * Shown before each login request and closed through myDismissDialog on every reply path:
	 * failure, empty reply, any status, or bad JSON.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Account object taken from the application, so MainActivity reads the same instance; its
	 * hasLogined flag picks the result code in finish.
	 */
	private MyAccount myAccount;
	private Button backLogin;
	private ImageView headImg;
	private EditText phoneNumber;
	private EditText passwordEdi;
	private Button loginBtn;
	private TextView atOnceRegister;
	private TextView retrievelPwd;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		
		initViews();
	}
	
	
	private void initViews() {
		
		mProgressDialog = new ProgressDialog(this);
		
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		
		// Not cancelable, so the back key cannot dismiss it while a request is pending.
		mProgressDialog.setCancelable(false);
		
		
		myAccount = ((MyApplication)getApplication()).getMyAccount();
		
		backLogin = (Button) findViewById(R.id.back_login);
		backLogin.setOnClickListener(mOnClickListener );
		
		headImg = (ImageView) findViewById(R.id.head_img);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		passwordEdi = (EditText) findViewById(R.id.password_edi);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(mOnClickListener );
		atOnceRegister = (TextView) findViewById(R.id.at_once_register);
		atOnceRegister.setOnClickListener(mOnClickListener );
		retrievelPwd = (TextView) findViewById(R.id.retrievel_pwd);
		retrievelPwd.setOnClickListener(mOnClickListener );
	}
	
	/**
	 * One listener serves all four clickable views and dispatches on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View vw) {
			
			switch(vw.getId())
			{
			case R.id.back_login:
				//返回按钮开始。。。。。
				finish();
				break;
			case R.id.login_btn:
				//登陆按钮开始。。。。。
				final String phoneNumStr = phoneNumber.getText().toString().trim();
				final String pwdStr = passwordEdi.getText().toString().trim();
				
				boolean isWriteBn = isWriteAll(phoneNumStr,pwdStr);
				if(isWriteBn)
				{
					mProgressDialog.show();
					// The request is asynchronous, so this returns at once and the dialog stays up
					// until a callback dismisses it.
					userLoginHttp(phoneNumStr,pwdStr);
					
				}else {
					
					Toast.makeText(LoginActivity.this, "请填写完整",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.at_once_register:
				//立即注册开始。。。。。
				Intent regIntent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivityForResult(regIntent,REGISTER_ACTIVITY);
				
				break;
			case R.id.retrievel_pwd:
				//找回密码开始。。。。。
				Intent retIntent = new Intent(LoginActivity.this,RetrieveLoginPwdActivity.class);
				startActivity(retIntent);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A finished registration returns result 1 with the phone under "user_phone"; focus moves
		// to the password so only it remains to be typed.
		if(requestCode == REGISTER_ACTIVITY && resultCode == 1)
		{
			String userPhone = data.getStringExtra("user_phone");
			phoneNumber.setText(userPhone);
			passwordEdi.requestFocus();
			
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void finish() {
		
		// Every exit path goes through here, including the back button and a successful reply, so
		// the caller always receives 1 or 0.
		if(myAccount.hasLogined)
		{
			setResult(1);//登陆成功
		}else {
			
			setResult(0);//登陆不成功
		}
		super.finish();
	}


	/**
	 * 
	 * @param phoneNum
	 * @param pwd
	 * @return true 全写入
	 */
	private boolean isWriteAll(String phoneNum,String pwd)
	{
		// TextUtils.isEmpty is true for null or a zero-length string, so for example ("abc", "")
		// returns false.
		if(TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(pwd))
		{
			return false;
		}
		return true;
	}


	private void userLoginHttp(String mobile,String passWord)
	{
		String URL = "https://shop.example/mobile.php?r=member/login";
		
		// A new HttpUtils is created for each login attempt.
		HttpUtils mHttpUtils = new HttpUtils();
		
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("mobile", mobile);
		mRequestParams.addBodyParameter("password", passWord);
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//请求成功
				String replyStr = responseInfo.result;
				
				// replyAnalyse dismisses the dialog itself, so it is not dismissed here.
				replyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 请求失败
				myDismissDialog();
				// The toast shows the message text the library supplies with the failure.
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
				
			}
		});
	}


	/**
	 * Expects a JSON object with an int "status" (0 means success), a "statusMsg" text and, on
	 * success, a "root" object holding the user fields.
	 */
	private void replyAnalyse(String replyStr) {
		if(TextUtils.isEmpty(replyStr))
		{
			myDismissDialog();
			Toast.makeText(LoginActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
			
		}else {
			
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				String statusMsg = (String) jsonObject.opt("statusMsg");
				if(status == 0)
				{
					// Success branch: id, username and mobile are read as strings, while vip,
					// real_name_check and paypasstype are read as ints.
					JSONObject jsonData = jsonObject.optJSONObject("root");
					String userId = (String) jsonData.opt("id");
					String userName = (String) jsonData.opt("username");
					String userMobile = (String) jsonData.opt("mobile");
			        int userVip = jsonData.optInt("vip");
			        int real_name_check = jsonData.optInt("real_name_check");
			        int paypasstype = jsonData.optInt("paypasstype");
			        
			        // Map keys repeat the JSON keys, and the values keep their types (String or
			        // Integer) for MyAccount.onLoginSuccess.
			        HashMap<String, Object> userMap = new HashMap<String, Object>();
			        		userMap.put("id", userId);
			        		userMap.put("username", userName);
			        		userMap.put("mobile", userMobile);
			        		userMap.put("vip", userVip);
			        		userMap.put("real_name_check", real_name_check);
			        		userMap.put("paypasstype", paypasstype);
			        myAccount.onLoginSuccess(userMap);
			        
			        myDismissDialog();
					
			        // finish runs after onLoginSuccess, so the result code it sets reflects the
			        // updated account.
			        finish();
					
				}else {
					myDismissDialog();
				}
				// The server's statusMsg is shown for success and for non-zero statuses alike.
				Toast.makeText(this, statusMsg, Toast.LENGTH_SHORT).show();
				
				
			} catch (JSONException e) {
				// Reached when the reply is not valid JSON; the dialog is closed before the error
				// toast.
				myDismissDialog();
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, "返回数据有误", Toast.LENGTH_SHORT).show();
			}
		}
	}


	
	/**
	 * The isShowing check means dismiss is called only when the dialog is actually on screen.
	 */
	private void myDismissDialog() {
		if(mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}
	
}
