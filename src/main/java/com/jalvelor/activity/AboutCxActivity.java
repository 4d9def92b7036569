/*
 * Shows the app's version on an about screen and, on request, reports whether an update exists.
 * initViews binds the views and reads the shared SoftUpdateDatator from the application object. A
 * tap on the check row runs showVersionCheckResult, which only reads that object's flag and sends
 * no request of its own.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvelor.dialog.DialogFactory;
import com.jalvelor.dialog.DoubleButtonsDialog;
import com.jalvelor.optimize.MyApplication;
import com.jalvelor.tools.SoftUpdateDatator;
import com.jalvelor.tools.Utils;

public class AboutCxActivity extends Activity {

	private Button backBtn;
	private TextView versionName;
	private TextView currentVersionName;
	private View checkVersion;
	String versionText;
	String currentVersion;
	
	//版本信息工具类
	private SoftUpdateDatator mSoftUpdateDatator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_xc_layout);
		
		initViews();
	}
	
	/**
	 * Filled by Utils.getVersion in initViews. Only element 1 is shown, and a null result leaves
	 * both text views with their layout text.
	 */
	private String[] version;
	private void initViews() {
		versionText = getResources().getString(R.string.version_text);
		currentVersion = getResources().getString(R.string.current_version);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		versionName = (TextView) findViewById(R.id.version_name);
		currentVersionName = (TextView) findViewById(R.id.current_version_name);
		checkVersion = findViewById(R.id.check_version);
		checkVersion.setOnClickListener(mOnClickListener);
		
		//获得软件版本更新监测全局类
		mSoftUpdateDatator = ((MyApplication)getApplication()).getSoftUpdateDatator();
		version = Utils.getVersion(this); 
		if(version!=null){
			// Both labels show the same version string, each after its own resource prefix.
			versionName.setText(versionText+version[1]);
			currentVersionName.setText(currentVersion+version[1]);
		}
		
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				//返回
				finish();
				break;
			case R.id.check_version:
				//检查版本
				showVersionCheckResult();
				break;
			}
		}
	};
	
	private void showVersionCheckResult() {
		DoubleButtonsDialog mDialog = DialogFactory.newDoubleButtonsDialog(this, -1);
		// The branch depends only on the flag cached in the shared SoftUpdateDatator, so the
		// answer is whatever that object last recorded.
		if (mSoftUpdateDatator.getIsNewVersion()) {
			mDialog.setHint("发现新版本,是否更新！");
			mDialog.show();
			// A positive action is attached only when a newer version is reported; the other
			// branch sets no positive listener.
			mDialog.setOnPositiveClickListener(new DialogFactory.OnPositiveClickListener() {
				
				@Override
				public void onPositiveClick() {
					// 去更新
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(""));
					startActivity(intent);
				}
			});
		} else {
			mDialog.setHint("当前已经是最新版本！");
			mDialog.show();
		}
	}
	
}
