/*
 * Shows a top-up screen with an amount field and a confirm button. Back finishes the activity, and
 * confirm shows a toast.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

public class TopUpActivity extends Activity{
	
	private Button backBtn;
	private EditText moneyEdi;
	private Button okTopUp;
	private MyAccount myAccount;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_up_layout);
		initViews();
	}
	
	private void initViews(){
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		moneyEdi = (EditText) findViewById(R.id.money_edi);
		okTopUp = (Button) findViewById(R.id.ok_top_up);
		okTopUp.setOnClickListener(mOnClickListener);
		
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		mProgressDialog.setCancelable(false);
		// The dialog gets the shared load text and cannot be cancelled, and the account comes from
		// the same application object the other screens read.
		myAccount = ((MyApplication) getApplication()).getMyAccount();
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener instance serves both buttons and chooses the action by view id; any
			// other id falls through to default and does nothing.
			switch(v.getId()){
			case R.id.back_btn:
				finish();
				break;
			case R.id.ok_top_up:
				//开发中
				Toast.makeText(TopUpActivity.this, "充值开发中...", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
