/*
 * Shows three member lists (indexes 0, 1 and 2) in one container and switches between them with a
 * radio group. All three MemberFragment instances are added and hidden once in createFragments.
 * Each check change then hides the current fragment, shows the chosen one in a single transaction
 * and highlights its button. A fragment's onFirstShow runs only the first time its tab is checked,
 * tracked by the isFirst flags. The first tab opens only after fragment 0 reports that its layout
 * exists: the listener set in configDefaultFragment then clicks the first radio button.
 */
package com.jalvelor.activity;

import android.graphics.Color;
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
import com.jalvelor.fragment.MemberFragment;

/**
 * 会员列表（一级、二级、三级）
 */
public class MemberListActivity extends FragmentActivity
{
	
	private Button backBtn;

	private FrameLayout memberContainer;

	private RadioGroup radioGroup;

	/**
	 * Holds the radio group's children in layout order, so index 0 is the button whose tab shows
	 * mMemberFragment0 and setClickPagerTextColor can look buttons up by tab index.
	 */
	private RadioButton[] radioButtons = null;

	private RadioButton currentRadioButton;
	
	private FragmentManager fragmentManager = null;

	/**
	 * Set in createFragments, either to the fragment the manager restored under its tag or to a
	 * new one.
	 */
	private MemberFragment mMemberFragment0,mMemberFragment1,mMemberFragment2;

	private Fragment currentFragment = null;

	/**
	 * These are plain instance fields, so they start true again on every re-creation; a restored
	 * fragment gets onFirstShow again the first time its tab is checked.
	 */
	private boolean isFirst0 = true,isFirst1 = true,isFirst2 = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_layout);
		initViews();
	}
	
	private void initViews()
	{
		this.backBtn = (Button) findViewById(R.id.back_btn);
		this.backBtn.setOnClickListener(mOnClickListener);
		
		this.radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		this.radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		// Every child of the group is cast to RadioButton, so the group must contain only radio
		// buttons.
		this.radioButtons = new RadioButton[this.radioGroup.getChildCount()];
		for (int i = 0; i < radioButtons.length; i++)
		{
			this.radioButtons[i] = (RadioButton) this.radioGroup.getChildAt(i);
			// The check is not restored on a re-creation: the first tab opens again, as
			// configDefaultFragment sets, and no restored check starts a second tab's first load
			// that would drop the first tab's.
			this.radioButtons[i].setSaveEnabled(false);
		}
		
		this.memberContainer = (FrameLayout) findViewById(R.id.member_container);
		
		this.fragmentManager = getSupportFragmentManager();

		// Must run before configDefaultFragment, which reads the fragment fields this sets.
		createFragments();
		
		configDefaultFragment(0);
	}

	/**
	 * Built as a field initializer, so it already exists when onCreate calls initViews and
	 * registers it.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.back_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			
			// currentFragment is null before the first check, so there is nothing to hide the
			// first time.
			if (MemberListActivity.this.currentFragment != null)
			{
				transaction.hide(MemberListActivity.this.currentFragment);
			}

			switch (checkedId)
			{
				case R.id.yiji_member:
						// Clearing the flag before calling onFirstShow means a second check of
						// this tab only shows the fragment.
						if (isFirst0)
						{
							isFirst0 = false;
							mMemberFragment0.onFirstShow();
						}
	
						transaction.show(MemberListActivity.this.mMemberFragment0);
						currentFragment = mMemberFragment0;
						setClickPagerTextColor(0);
					break;
				case R.id.erji_member:
							if (isFirst1)
							{
								isFirst1 = false;
								mMemberFragment1.onFirstShow();
							}
		
							transaction.show(MemberListActivity.this.mMemberFragment1);
							currentFragment = mMemberFragment1;
							setClickPagerTextColor(1);
						break;
					case R.id.sanji_member:
								if (isFirst2)
								{
									isFirst2 = false;
									mMemberFragment2.onFirstShow();
								}
			
								transaction.show(MemberListActivity.this.mMemberFragment2);
								currentFragment = mMemberFragment2;
								setClickPagerTextColor(2);
					break;
			}

			// Allows the switch to commit even after the activity's state has been saved, where a
			// plain commit would throw.
			transaction.commitAllowingStateLoss();
		}
	};

	/**
	 * When the activity is re-created, the fragments the manager restored under these tags are
	 * reused (and hidden again) instead of adding new ones.
	 */
	private void createFragments()
	{
		FragmentTransaction transaction = this.fragmentManager.beginTransaction();

		mMemberFragment0 = (MemberFragment) this.fragmentManager.findFragmentByTag(getFragmentTagBy(0));
		if (mMemberFragment0 == null)
		{
			mMemberFragment0 = new MemberFragment(0);
			transaction.add(R.id.member_container, mMemberFragment0, getFragmentTagBy(0));
		}
		transaction.hide(mMemberFragment0);
		
		mMemberFragment1 = (MemberFragment) this.fragmentManager.findFragmentByTag(getFragmentTagBy(1));
		if (mMemberFragment1 == null)
		{
			mMemberFragment1 = new MemberFragment(1);
			transaction.add(R.id.member_container, mMemberFragment1, getFragmentTagBy(1));
		}
		transaction.hide(mMemberFragment1);
		
		mMemberFragment2 = (MemberFragment) this.fragmentManager.findFragmentByTag(getFragmentTagBy(2));
		if (mMemberFragment2 == null)
		{
			mMemberFragment2 = new MemberFragment(2);
			transaction.add(R.id.member_container, mMemberFragment2, getFragmentTagBy(2));
		}
		transaction.hide(mMemberFragment2);
		
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The callback always shows fragment 0 and clicks radioButtons[0], whatever index chose the
	 * fragment that carries the listener. Clicking the button checks it, and onCheckedChanged then
	 * runs the first-show logic and highlights it.
	 */
	private void configDefaultFragment(int index)
	{
		BaseFragment defaultFragment = getFragmentByIndex(index);
		defaultFragment.setOnLayoutCreateListener(new BaseFragment.LayoutCreateListener()
		{
			@Override
			public void onLayoutCreated()
			{
				FragmentTransaction transaction = MemberListActivity.this.fragmentManager.beginTransaction();
				transaction.show(mMemberFragment0);

				MemberListActivity.this.radioButtons[0].performClick();

				transaction.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Returns null for an index other than 0, 1 or 2; these tags must stay stable so
	 * findFragmentByTag finds restored fragments after re-creation.
	 */
	private String getFragmentTagBy(int index)
	{
		String tag = null;

		switch (index)
		{
		case 0:
			tag = "mMemberFragment0";
			break;
		case 1:
			tag = "mMemberFragment1";
			break;
		case 2:
			tag = "mMemberFragment2";
			break;
		}

		return tag;
	}
	
	/**
	 * Returns null for an index outside 0 to 2.
	 */
	private BaseFragment getFragmentByIndex(int index)
	{
		BaseFragment fragment = null;

		switch (index)
		{
		case 0:
			fragment = this.mMemberFragment0;
			break;
		case 1:
			fragment = this.mMemberFragment1;
			break;
		case 2:
			fragment = this.mMemberFragment2;
			break;
		}

		return fragment;
	}
	
	/**
	 * Resets only the previously highlighted button to the normal color and gives the new one the
	 * highlight color. On the first call there is no previous button to reset.
	 */
	private void setClickPagerTextColor(int position)
	{
		RadioButton mRadioButton = this.radioButtons[position];
		
		if (this.currentRadioButton != null)
		{
			this.currentRadioButton.setTextColor(Color.rgb(0x25, 0x25, 0x24));
		}
		
		mRadioButton.setTextColor(Color.rgb(0xff, 0x30, 0));
		
		this.currentRadioButton = mRadioButton;
	}
}
