/*
 * Shows two income tabs, VIP and fenxiao, as hidden-or-shown fragments in one container that a
 * RadioGroup switches between. initViews creates or reuses both fragments, hidden, and then waits
 * for the VIP fragment's layout. When that layout exists, clicking the first radio button runs the
 * checked-change listener. The listener hides the current fragment and shows the chosen one. It
 * also calls each fragment's onFirstShow only the first time its tab is picked.
 */
package com.jalvelor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvelor.fragment.BaseFragment;
import com.jalvelor.fragment.FenxiaoIncomeFragment;
import com.jalvelor.fragment.VipIncomeFragment;

/**
 * 我的佣金页面
 *
 */
public class MyCommissionActivity extends FragmentActivity {
	
	/**
	 * Filled from the group's children in order; index 0 is the button clicked to open the default
	 * tab.
	 */
	private RadioButton[] radioButtons = null;
	private FragmentManager fragmentManager = null;
	private FrameLayout incomeContainer;
	private RadioGroup radioGroup;
	/**
	 * Starts as null, so the first selection has nothing to hide.
	 */
	private Fragment currentFragment = null;
	private Button backBtn;
	private VipIncomeFragment mVipIncomeFragment;
	private FenxiaoIncomeFragment mFenxiaoIncomeFragment;
	/**
	 * Flags for the VIP tab and the fenxiao tab. Example: picking VIP, then fenxiao, then VIP
	 * calls onFirstShow once on each fragment.
	 */
	private boolean isFirst0 = true;
	private boolean isFirst1 = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_commission_layout);
		initViews();
	}

	private void initViews() {
		radioGroup = (RadioGroup) findViewById(R.id.specialty_radioGroup);
		radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

		// Each child of the group is cast to RadioButton, so the group must hold only radio
		// buttons.
		radioButtons = new RadioButton[radioGroup.getChildCount()];

		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
			// The check is not restored on a re-creation: the first tab opens again, as
			// configDefaultFragment sets, and no restored check starts a second tab's first load
			// that would drop the first tab's.
			radioButtons[i].setSaveEnabled(false);
		}
		
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener );
		
		incomeContainer = (FrameLayout) findViewById(R.id.income_container);
		fragmentManager = getSupportFragmentManager();

		// Must run before configDefaultFragment, which reads the fragment fields this call
		// assigns.
		createFragments();

		configDefaultFragment(0);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			if (currentFragment != null) {
				transaction.hide(currentFragment);
			}

			switch(checkedId) {
				case R.id.vip_earnings:
					if(isFirst0) {
						isFirst0 = false;
						mVipIncomeFragment.onFirstShow();
					}
					transaction.show(mVipIncomeFragment);
					currentFragment = mVipIncomeFragment;
					break;
				case R.id.fenxiao_earnings:
					if(isFirst1) {
						isFirst1 = false;
						mFenxiaoIncomeFragment.onFirstShow();
					}
					transaction.show(mFenxiaoIncomeFragment);
					currentFragment = mFenxiaoIncomeFragment;
					break;
				}
			// commitAllowingStateLoss lets the switch commit even after the state has been saved,
			// at the cost that such a change may not be restored.
			transaction.commitAllowingStateLoss();
		}
	};

	
	/**
	 * When the activity is re-created, the fragments the manager restored under these tags are
	 * reused (and hidden again) instead of adding new ones.
	 */
	private void createFragments() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		mVipIncomeFragment = (VipIncomeFragment) fragmentManager.findFragmentByTag(getFragmentTagBy(0));
		if (mVipIncomeFragment == null) {
			mVipIncomeFragment = new VipIncomeFragment();
			transaction.add(R.id.income_container, mVipIncomeFragment,getFragmentTagBy(0));
		}
		transaction.hide(mVipIncomeFragment);
		
		mFenxiaoIncomeFragment = (FenxiaoIncomeFragment) fragmentManager.findFragmentByTag(getFragmentTagBy(1));
		if (mFenxiaoIncomeFragment == null) {
			mFenxiaoIncomeFragment = new FenxiaoIncomeFragment();
			transaction.add(R.id.income_container, mFenxiaoIncomeFragment,getFragmentTagBy(1));
		}
		transaction.hide(mFenxiaoIncomeFragment);
		
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Defers the first display until the fragment's layout exists. The index must be 0 or 1,
	 * because other values give a null fragment here.
	 */
	private void configDefaultFragment(int index) {
		BaseFragment defaultFragment =  getFragmentByIndex(index);
		defaultFragment.setOnLayoutCreateListener(new BaseFragment.LayoutCreateListener() {

			@Override
			public void onLayoutCreated() {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.show(mVipIncomeFragment);
				// performClick checks the first button, and that runs mOnCheckedChangeListener,
				// which triggers the first load and records currentFragment.
				radioButtons[0].performClick();
				transaction.commitAllowingStateLoss();
			}
		});
	}
	
	/**
	 * The tags let createFragments find fragments the manager restored; any index other than 0 or
	 * 1 yields null.
	 */
	private String getFragmentTagBy(int index){
		String fragmentTag = null;
		
		switch(index){
		case 0:
			fragmentTag = "mVipIncomeFragment";
			break;
		case 1:
			fragmentTag = "mFenxiaoIncomeFragment";
			break;
		}
		
		return fragmentTag;
	}
	
	private BaseFragment getFragmentByIndex(int index){
		BaseFragment fragment = null;
		
		switch(index){
		case 0:
			fragment = mVipIncomeFragment;
			break;
		case 1:
			fragment = mFenxiaoIncomeFragment;
			break;
		}
		
		return fragment;
	}

}
