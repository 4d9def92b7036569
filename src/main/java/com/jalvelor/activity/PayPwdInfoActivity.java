/*
 * Shows the payment password menu: a back button, one entry that opens SetUpOrUpdatePwdActivity
 * and one that opens RetrievePayPwdActivity. The shared account is fetched from MyApplication once
 * in onCreate. onResume rereads its paypasstype on every return to the screen, so both the label
 * and the mode passed to the next screen follow any change made there.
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

public class PayPwdInfoActivity extends Activity{

	private Button backBtn;
	private View upOrSetupPaypwdBtn;
	private View retrievePayPwdBtn;
	private MyAccount myAccount;
	private TextView upOrSetupPaypwd;
	private String setUpPayPwdText;
	private String upPayPwdText;
	private int upOrSetup;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.up_or_setup_paypwd_btn:
				Intent payPwdintent = new Intent(PayPwdInfoActivity.this,SetUpOrUpdatePwdActivity.class);
				// Passes the paypasstype read in the latest onResume, so the opened screen and the
				// label shown here agree.
				payPwdintent.putExtra("up_or_setup", upOrSetup);
				startActivity(payPwdintent);
				break;
			case R.id.retrieve_pay_pwd_btn:
				Intent retPwdintent = new Intent(PayPwdInfoActivity.this,RetrievePayPwdActivity.class);
				startActivity(retPwdintent);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_pwd_info_layout);
		initViews();
	}
	
	private void initViews(){
		setUpPayPwdText = getResources().getString(R.string.set_up_pay_pwd_text);
		upPayPwdText = getResources().getString(R.string.up_pay_pwd_text);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		upOrSetupPaypwdBtn = findViewById(R.id.up_or_setup_paypwd_btn);
		upOrSetupPaypwdBtn.setOnClickListener(mOnClickListener);
		upOrSetupPaypwd = (TextView) findViewById(R.id.up_or_setup_paypwd);
		retrievePayPwdBtn = findViewById(R.id.retrieve_pay_pwd_btn);
		retrievePayPwdBtn.setOnClickListener(mOnClickListener);
		// Must run before onResume reads myAccount; the activity lifecycle calls onCreate first.
		myAccount = ((MyApplication) getApplication()).getMyAccount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A value of 0 picks the set-up text; any other value, such as 1, picks the update text.
		upOrSetup = myAccount.paypasstype;
		if (upOrSetup == 0) {
			upOrSetupPaypwd.setText(setUpPayPwdText);
		} else {
			upOrSetupPaypwd.setText(upPayPwdText);
		}
	}
}
