/*
 * Shows one delivery address from a map and reports it through OnChooseAddressClickListener when
 * its choose control is tapped. The constructor wires that control to a shared handler and reads
 * the account from the application, which must be a MyApplication. refresh stores the map and
 * writes labelled text. It then clicks the control itself when the map's id equals the account's
 * default address id, so the listener must be set before refresh.
 */
package com.jalvelor.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvelor.activity.R;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import java.util.HashMap;

public class ConfirmOrderAddressItem extends FrameLayout {

	private TextView receivingName;
	private TextView receivingPhone;
	private TextView receivingAddress;
	private View chooseAddress;
	/**
	 * The latest map passed to refresh; the click handler forwards it, so a click before any
	 * refresh sends null.
	 */
	private HashMap<String, Object> mAddressMap = null;
	private MyAccount myAccount;

	public ConfirmOrderAddressItem(Context context) {
		super(context);

		View layout = LayoutInflater.from(context).inflate(
				R.layout.confirm_address_list, null);
		receivingName = (TextView) layout.findViewById(R.id.receiving_name);
		receivingPhone = (TextView) layout.findViewById(R.id.receiving_phone);
		receivingAddress = (TextView) layout
				.findViewById(R.id.receiving_address);

		chooseAddress = layout.findViewById(R.id.choose_address);
		chooseAddress.setOnClickListener(mOnClickListener);

		myAccount = ((MyApplication) getContext().getApplicationContext())
				.getMyAccount();
		addView(layout);
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			mOnChooseAddressClickListener.onChooseAddressClick(mAddressMap);
		}
	};

	public void refresh(HashMap<String, Object> addressMap) {
		// Stored first because the simulated click at the end of this method reads it.
		mAddressMap = addressMap;
		String provinceName = (String) addressMap.get("provinceName");
		String cityName = (String) addressMap.get("cityName");
		String countyName = (String) addressMap.get("countyName");
		String street = (String) addressMap.get("street");
		String userName = (String) addressMap.get("userName");
		String phoneNum = (String) addressMap.get("phoneNum");
		String id = (String) addressMap.get("id");

		// Joined with no separator, in province, city, county, street order; a missing part
		// appears as the text "null".
		String addressStr = provinceName + cityName + countyName + street;

		String addresseeText = getResources().getString(R.string.addressee_text);
		String phoneNumberText = getResources().getString(
				R.string.phone_number_text);
		String addressText = getResources().getString(R.string.address_text);

		receivingName.setText(addresseeText + userName);
		receivingPhone.setText(phoneNumberText + phoneNum);
		receivingAddress.setText(addressText + addressStr);

		String defAddressId = myAccount.userDefAddressId;
		// equals is called on the account's default id, so that field must be non-null; on a match
		// this address is selected automatically.
		if (defAddressId.equals(id)) {
			chooseAddress.performClick();
		}
	}

	public interface OnChooseAddressClickListener {
		void onChooseAddressClick(HashMap<String, Object> addressMap);
	}

	private OnChooseAddressClickListener mOnChooseAddressClickListener;

	public void setOnChooseAddressClickListener(
			OnChooseAddressClickListener onChooseAddressClickListener) {
		this.mOnChooseAddressClickListener = onChooseAddressClickListener;
	}
}
