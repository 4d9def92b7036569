/*
 * Shows the signed-in account's details and routes to the screens that change them. initViews
 * reads the shared MyAccount from the application object once, fills in the phone number and the
 * identity-check row, and wires every row to one click listener. That listener either finishes or
 * starts the matching activity. onResume reads the user name again each time the screen returns,
 * which relies on initViews having run first; the lifecycle order onCreate then onResume
 * guarantees this.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

/*
 * 账户信息管理界面
 */
public class AccountInfoActivity extends Activity {

	private Button backBtn;
	private TextView userPhone;
	private TextView userName;
	private TextView idCardTitle;
	private TextView jianTou;
	private View checkIdCard;
	private View upLoginPwd;
	private View upPayPwd;
	private View bindBankCard;

	/**
	 * Application-wide account object that this screen only reads. It is set in initViews before
	 * onResume first uses it.
	 */
	private MyAccount myAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info_layout);
		
		initViews();
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the name is refreshed here. Phone and verification state stay as set in onCreate
		// until the screen is recreated.
		userName.setText(myAccount.userName);
	}

	private void initViews() {
		String checkIdCardText = getResources().getString(R.string.check_id_card_text);
		String idCardPassedText = getResources().getString(R.string.id_card_under_review_passed);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		userPhone = (TextView) findViewById(R.id.user_phone);
		userName = (TextView) findViewById(R.id.user_name);
		idCardTitle = (TextView) findViewById(R.id.id_card_title);
		jianTou = (TextView) findViewById(R.id.jian_tou);
		checkIdCard = findViewById(R.id.check_id_card);
		checkIdCard.setOnClickListener(mOnClickListener);
		upLoginPwd = findViewById(R.id.up_login_pwd);
		upLoginPwd.setOnClickListener(mOnClickListener);
		upPayPwd = findViewById(R.id.up_pay_pwd);
		upPayPwd.setOnClickListener(mOnClickListener);
		bindBankCard = findViewById(R.id.bind_bank_card);
		bindBankCard.setOnClickListener(mOnClickListener);
		
		//------ 取出用户信息
		myAccount = ((MyApplication)getApplication()).getMyAccount();
		userPhone.setText(myAccount.userMobile);
		// A value of 1 marks identity as verified: the row shows the passed text, stops taking
		// clicks and hides jianTou. Any other value keeps the row clickable with jianTou visible.
		if (myAccount.realNameCheck == 1) {
			idCardTitle.setText(idCardPassedText);
			checkIdCard.setEnabled(false);
			jianTou.setVisibility(View.INVISIBLE);
		} else {
			idCardTitle.setText(checkIdCardText);
			checkIdCard.setEnabled(true);
			jianTou.setVisibility(View.VISIBLE);
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Apart from back, every case leaves this screen on the back stack under the one it
			// opens, so onResume runs again when that screen closes.
			switch (v.getId()) {
			case R.id.back_btn:
				//返回
				finish();
				break;
			case R.id.check_id_card:
				//身份验证
				Intent idCardIntent = new Intent(AccountInfoActivity.this,
				UserIdCardActivity.class);
				startActivity(idCardIntent);
				break;
			case R.id.up_login_pwd:
				//修改登陆密码
				Intent upLoginPwdIntent = new Intent(AccountInfoActivity.this,
				UpLoginPwdActivity.class);
				startActivity(upLoginPwdIntent);
				break;
			case R.id.up_pay_pwd:
				//修改支付密码
				Intent payPwdintent = new Intent(AccountInfoActivity.this,
				PayPwdInfoActivity.class);
				startActivity(payPwdintent);
				break;
			case R.id.bind_bank_card:
				//捆绑银行卡
				Intent bankCardIntent = new Intent(AccountInfoActivity.this,
				MyBankCardActivity.class);
				startActivity(bankCardIntent);
				break;
			}
		}
	};

	
}
