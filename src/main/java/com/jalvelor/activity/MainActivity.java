/*
 * Hosts a four-tab bottom bar whose fragments all sit in one container and are shown and hidden
 * rather than replaced. A tab click runs mOnClickListener, which hides the current fragment, shows
 * the chosen one and calls its onFirstShow the first time. It then recolours the tab labels and
 * icons through OnClickTextImgConvert. Callbacks from fragment 0 and the logout callback from
 * fragment 3 reuse the same path by calling performClick on tab buttons. The user tab needs a
 * login: otherwise LoginActivity is started, and result 1 clicks that tab again. The back key asks
 * for a second press within two seconds before finishing, and a version dialog appears at start
 * when an update is reported.
 */
package com.jalvelor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelor.dialog.DialogFactory;
import com.jalvelor.dialog.DoubleButtonsDialog;
import com.jalvelor.fragment.BaseFragment;
import com.jalvelor.fragment.Fragment0new;
import com.jalvelor.fragment.Fragment1;
import com.jalvelor.fragment.Fragment2;
import com.jalvelor.fragment.Fragment3;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;
import com.jalvelor.tools.SoftUpdateDatator;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	/**
	 * Request code for LoginActivity, matched in onActivityResult.
	 */
	private static final int LOGIN_ACTIVITY = 0;
	/**
	 * Message code posted to handler two seconds after the first back press to end the exit
	 * window.
	 */
	private static final int APPEXIT = 1;
	private SoftUpdateDatator mSoftUpdateDatator;

	private FragmentManager fragmentManager = null;
	private FrameLayout mainContainer;
	private Fragment0new mFragment0;
	private Fragment1 mFragment1;
	private Fragment2 mFragment2;
	private Fragment3 mFragment3;

	private View fragment0Btn;
	private View fragment1Btn;
	private View fragment2Btn;
	private View fragment3Btn;

	/**
	 * The fragment hidden before the next one is shown; it stays null until the first tab click.
	 */
	private Fragment currentFragment = null;

	private MyAccount myAccount;

	
	private ImageView fragment0Img;
	private TextView fragment0Txt;
	private ImageView fragment1Img;
	private TextView fragment1Txt;
	private ImageView fragment2Img;
	private TextView fragment2Txt;
	private ImageView fragment3Img;
	private TextView fragment3Txt;
	/**
	 * Tab labels in index order 0 to 3, so OnClickTextImgConvert can index this list directly with
	 * a tab number.
	 */
	private List<TextView> textViewLise = new ArrayList<TextView>();
	private TextView currentTextView;//当前点击的
	private boolean isFirst0 = true;
	private boolean isFirst1 = true;
	private boolean isFirst2 = true;
	private boolean isFirst3 = true;
	private boolean isSearch = false;
	/**
	 * True during the two-second window after a first back press; a second press in that window
	 * finishes the activity.
	 */
	private boolean isAppExit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initViews();
	}

	private void initViews() {

		mainContainer = (FrameLayout) findViewById(R.id.main_container);
		fragment0Btn = findViewById(R.id.fragment0_btn);
		fragment1Btn = findViewById(R.id.fragment1_btn);
		fragment2Btn = findViewById(R.id.fragment2_btn);
		fragment3Btn = findViewById(R.id.fragment3_btn);
		fragment0Btn.setOnClickListener(mOnClickListener);
		fragment1Btn.setOnClickListener(mOnClickListener);
		fragment2Btn.setOnClickListener(mOnClickListener);
		fragment3Btn.setOnClickListener(mOnClickListener);
		
		fragment0Img = (ImageView) findViewById(R.id.fragment0_img);
		fragment0Txt = (TextView) findViewById(R.id.fragment0_txt);
		textViewLise.add(fragment0Txt);
		fragment1Img = (ImageView) findViewById(R.id.fragment1_img);
		fragment1Txt = (TextView) findViewById(R.id.fragment1_txt);
		textViewLise.add(fragment1Txt);
		fragment2Img = (ImageView) findViewById(R.id.fragment2_img);
		fragment2Txt = (TextView) findViewById(R.id.fragment2_txt);
		textViewLise.add(fragment2Txt);
		fragment3Img = (ImageView) findViewById(R.id.fragment3_img);
		fragment3Txt = (TextView) findViewById(R.id.fragment3_txt);
		textViewLise.add(fragment3Txt);

		myAccount = ((MyApplication) getApplication()).getMyAccount();
		mSoftUpdateDatator = ((MyApplication)getApplication()).getSoftUpdateDatator();

		fragmentManager = getSupportFragmentManager();
		// createFragments must run first, because configDefaultFragment reads the fragment fields
		// it assigns.
		createFragments();
		configDefaultFragment(0);
		
		refreshUpSoftMessage();
	}

	private void refreshUpSoftMessage() {
		// The update flag comes from the application-wide SoftUpdateDatator, so the prompt is
		// offered each time this activity is created while the flag is set.
		if(mSoftUpdateDatator.getIsNewVersion())
		{
			DoubleButtonsDialog UpSoftPrompt = DialogFactory.newDoubleButtonsDialog(MainActivity.this, -1);
			UpSoftPrompt.setHint("软件版本更新提醒\n\n有新版本哦，快去下载吧！");
			UpSoftPrompt.setNegativeBtnText("以后再说");
			UpSoftPrompt.setPositiveBtnText("下载");
			UpSoftPrompt.setOnPositiveClickListener(new DialogFactory.OnPositiveClickListener() {
				
				@Override
				public void onPositiveClick() {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
					startActivity(intent);
				}
			});
			UpSoftPrompt.show();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// While isSearch is set, a click on any tab only highlights tab 2 and clears the flag,
			// without opening a fragment transaction.
			if(isSearch)
			{
				OnClickTextImgConvert(2);
				isSearch = false;
			
			}else {
				
				// Each click builds one transaction and commits it at the end;
				// commitAllowingStateLoss avoids the exception a plain commit throws after the
				// state is saved.
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				switch (v.getId()) {
				
				case R.id.fragment0_btn:
					if (currentFragment != null) {
						transaction.hide(currentFragment);
					}
					// Each isFirst flag makes sure onFirstShow runs only once, on that fragment's
					// first display (the user tab's runs again after a logout).
					if (isFirst0) {
						isFirst0 = false;
						mFragment0.onFirstShow();
					}
					transaction.show(mFragment0);
					currentFragment = mFragment0;
					
					OnClickTextImgConvert(0);
					
					break;
				case R.id.fragment1_btn:
					if (currentFragment != null) {
						transaction.hide(currentFragment);
					}
					if (isFirst1) {
						isFirst1 = false;
						mFragment1.onFirstShow();
					}
					transaction.show(mFragment1);
					currentFragment = mFragment1;
					
					OnClickTextImgConvert(1);
					
					break;
				case R.id.fragment2_btn:
					if (currentFragment != null) {
						transaction.hide(currentFragment);
					}
					if(isSearch)
					{
						isSearch = false;
						
					}else {
						
						if (isFirst2) {
							isFirst2 = false;
							mFragment2.onFirstShow();
						}
						transaction.show(mFragment2);
					}
					currentFragment = mFragment2;
					
					OnClickTextImgConvert(2);
					
					break;
				case R.id.fragment3_btn:

					// Without a login nothing is hidden or shown and the highlight stays put; the
					// empty transaction is still committed below.
					if (myAccount.hasLogined) {
						if (currentFragment != null) {
							transaction.hide(currentFragment);
						}
						if (isFirst3) {
							isFirst3 = false;
							mFragment3.onFirstShow();
						}
						transaction.show(mFragment3);
						currentFragment = mFragment3;
						
						OnClickTextImgConvert(3);
						
					} else {

						Intent loginIntent = new Intent(MainActivity.this,LoginActivity.class);
						startActivityForResult(loginIntent, LOGIN_ACTIVITY);
					}
					break;
				}
				transaction.commitAllowingStateLoss();
			
			}
		}
	};

	/**
	 * Routes fragment 0's shortcuts through performClick, so they follow the same path as a tap,
	 * including the login check for the user tab.
	 */
	private Fragment0new.OnFm0ItemClickListener mOnFm0HeadItemClickListener = new Fragment0new.OnFm0ItemClickListener() {
		
		@Override
		public void onSearchClick() {
			fragment2Btn.performClick();
		}

		@Override
		public void onSort() {
			fragment1Btn.performClick();
		}

		@Override
		public void onUserCenter() {
			fragment3Btn.performClick();
		}

		@Override
		public void onMarketMore() {
			fragment1Btn.performClick();
		}

		@Override
		public void onJxFoodMarket(String aSortId) {
			// The sort tab is shown first, then asked to select the given sort id.
			fragment1Btn.performClick();
			mFragment1.buyASortIdPerformClick(aSortId);
		}
	};
	
	private Fragment3.OnLogoutClickListener mOnLogoutClickListener = new Fragment3.OnLogoutClickListener() {

		@Override
		public void onLogoutClick() {
			// Resetting isFirst3 makes the next visit to the user tab run onFirstShow again; the
			// click on tab 0 then moves away from the user tab.
			myAccount.onLogout();
			isFirst3 = true;
			fragment0Btn.performClick();
			
			Toast.makeText(MainActivity.this, "退出当前用户", Toast.LENGTH_SHORT).show();
		}
		
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// LoginActivity's finish sends 1 only when the account is logged in, so clicking tab 3
		// again now passes its login check.
		if(requestCode == LOGIN_ACTIVITY && resultCode == 1)
		{
			fragment3Btn.performClick();
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * All four fragments are added hidden in one transaction, tagged "fragment0" to "fragment3".
	 * When the activity is re-created, the fragments the manager restored under those tags are
	 * reused (hidden again, listeners set again) instead of adding new ones.
	 */
	private void createFragments() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		mFragment0 = (Fragment0new) fragmentManager.findFragmentByTag(getFragmentTagBy(0));
		if (mFragment0 == null) {
			mFragment0 = new Fragment0new();
			transaction.add(R.id.main_container, mFragment0, getFragmentTagBy(0));
		}
		mFragment0.setOnFm0ItemClickListener(mOnFm0HeadItemClickListener);
		transaction.hide(mFragment0);

		mFragment1 = (Fragment1) fragmentManager.findFragmentByTag(getFragmentTagBy(1));
		if (mFragment1 == null) {
			mFragment1 = new Fragment1();
			transaction.add(R.id.main_container, mFragment1, getFragmentTagBy(1));
		}
		transaction.hide(mFragment1);

		mFragment2 = (Fragment2) fragmentManager.findFragmentByTag(getFragmentTagBy(2));
		if (mFragment2 == null) {
			mFragment2 = new Fragment2();
			transaction.add(R.id.main_container, mFragment2, getFragmentTagBy(2));
		}
		transaction.hide(mFragment2);

		mFragment3 = (Fragment3) fragmentManager.findFragmentByTag(getFragmentTagBy(3));
		if (mFragment3 == null) {
			mFragment3 = new Fragment3();
			transaction.add(R.id.main_container, mFragment3, getFragmentTagBy(3));
		}
		mFragment3.setOnLogoutClickListener(mOnLogoutClickListener);
		transaction.hide(mFragment3);

		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Waits until the chosen fragment reports its layout as created before acting. index only
	 * selects which fragment's callback to wait on and which tab to highlight; the callback always
	 * shows mFragment0 and clicks tab 0.
	 */
	private void configDefaultFragment(final int index) {

		BaseFragment defaultFragment = getFragmentByIndex(index);
		defaultFragment
				.setOnLayoutCreateListener(new BaseFragment.LayoutCreateListener() {

					@Override
					public void onLayoutCreated() {
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();
						transaction.show(mFragment0);
						// performClick runs the tab listener at once; that listener commits its
						// own transaction and calls onFirstShow on fragment 0.
						fragment0Btn.performClick();
						transaction.commitAllowingStateLoss();
						
						OnClickTextImgConvert(index);
					}
				});
	}
	
	/**
	 * Builds "fragment" plus the index, so 2 gives "fragment2"; both the lookup and the add in
	 * createFragments use this form.
	 */
	private String getFragmentTagBy(int index) {
		return new StringBuffer("fragment").append(index).toString();
	}

	/**
	 * Maps 0 to 3 onto the fragment fields; any other index returns null.
	 */
	private BaseFragment getFragmentByIndex(int index) {
		BaseFragment fragment = null;
		switch (index) {
		case 0:
			fragment = mFragment0;
			break;
		case 1:
			fragment = mFragment1;
			break;
		case 2:
			fragment = mFragment2;
			break;
		case 3:
			fragment = mFragment3;
			break;
		}
		return fragment;
	}
	
	/**
	 * n must be 0 to 3 because it indexes textViewLise; the previous label turns grey (143, 143,
	 * 143) and the new one green (127, 178, 69).
	 */
	private void OnClickTextImgConvert(int n)
	{
		TextView mTextView = textViewLise.get(n);
		
		if(currentTextView != null)
		{
			currentTextView.setTextColor(Color.rgb(143, 143, 143));
		}
		mTextView.setTextColor(Color.rgb(127, 178, 69));
		
		currentTextView = mTextView;
		
		//下面改变图标
		onConverBratImg(n);
	}
	
	/**
	 * Each branch sets all four icons, so the old selection is cleared without tracking it; any n
	 * other than 0, 1 or 2 selects tab 3.
	 */
	private void onConverBratImg(int n)
	{
		if(n == 0)//改变第0个图标
		{
			fragment0Img.setBackgroundResource(R.drawable.sy);
			fragment1Img.setBackgroundResource(R.drawable.fl);
			fragment2Img.setBackgroundResource(R.drawable.ss);
			fragment3Img.setBackgroundResource(R.drawable.w);
			
		}else if(n == 1)
		{
			fragment0Img.setBackgroundResource(R.drawable.s);
			fragment1Img.setBackgroundResource(R.drawable.f);
			fragment2Img.setBackgroundResource(R.drawable.ss);
			fragment3Img.setBackgroundResource(R.drawable.w);
			
		}else if (n == 2)//改变第2个图标
		{
			fragment0Img.setBackgroundResource(R.drawable.s);
			fragment1Img.setBackgroundResource(R.drawable.fl);
			fragment2Img.setBackgroundResource(R.drawable.s1);
			fragment3Img.setBackgroundResource(R.drawable.w);
			
		}else//改变第3个图标
		{
			fragment0Img.setBackgroundResource(R.drawable.s);
			fragment1Img.setBackgroundResource(R.drawable.fl);
			fragment2Img.setBackgroundResource(R.drawable.ss);
			fragment3Img.setBackgroundResource(R.drawable.wd);
		}
	}
	
	/**
	 * First press: the flag is set, a toast appears and APPEXIT is queued for 2000 ms later. A
	 * press before that message arrives finishes the activity; once it arrives the handler clears
	 * the flag and the cycle restarts.
	 */
	public void AppExit() {
		if (!isAppExit) {
			isAppExit = true;
			Toast.makeText(this, "再按一次退出示例商城", 2000).show();
			handler.sendEmptyMessageDelayed(APPEXIT, 2000);
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never reaches the default handling; it always goes to AppExit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppExit();
			return false;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity; its only job is to clear isAppExit.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APPEXIT:
				isAppExit = false;
				break;
			}
		};
	};
	
}
