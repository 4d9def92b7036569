/*
 * Shows the signed-in user's delivery addresses and lets the user add, edit or delete them. Every
 * onResume clears the list and POSTs the user id to the address endpoint, so edits made in
 * AddAddressActivity appear on return. A reply with status 0 has its "root" array turned into one
 * map per address in mAddressList, which the adapter reads directly. The add button and each row's
 * edit button start AddAddressActivity with a one-element list whose map carries an "add_or_up"
 * flag. The delete button asks for confirmation, then posts the address id and removes the row
 * when the server reports status 0.
 */
package com.jalvelor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvelor.dialog.DialogFactory;
import com.jalvelor.dialog.DoubleButtonsDialog;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收件地址
 */
public class MyAddressActivity extends Activity
{
	
	private Button backBtn;

	private Button addAddress;

	private ListView addressList;
	
	/**
	 * Shared with the adapter: each element is one address map keyed by the JSON field names, plus
	 * "add_or_up" once its row has been edited.
	 */
	private List<HashMap<String, Object>> mAddressList = new ArrayList<HashMap<String, Object>>();
	
	private MyAddressListAdapter mMyAddressListAdapter;
	
	private ProgressDialog mProgressDialog;
	
	private DoubleButtonsDialog mDoubleButtonsDialog;
	
	/**
	 * Taken from the application object; its userId is sent as "uid" with both the list and the
	 * delete request.
	 */
	private MyAccount myAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address_list_layout);
		initViews();
	}
	
	private void initViews()
	{
		this.mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		this.mProgressDialog.setMessage(loadText);
		this.mProgressDialog.setCancelable(false);
		
		// One dialog is reused for every delete confirmation; each row's delete click replaces its
		// message and positive listener.
		this.mDoubleButtonsDialog = DialogFactory.newDoubleButtonsDialog(this, -1);
		this.mDoubleButtonsDialog.setCancelable(false);
		
		this.myAccount = ((MyApplication) getApplication()).getMyAccount();
		
		this.backBtn = (Button) findViewById(R.id.back_btn);
		this.backBtn.setOnClickListener(this.mOnClickListener);
		
		this.addAddress = (Button) findViewById(R.id.add_address);
		this.addAddress.setOnClickListener(this.mOnClickListener);
		
		this.addressList = (ListView) findViewById(R.id.address_list);
	}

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
			case R.id.add_address:
				// AddAddressActivity receives the same extra in both cases: a list holding one
				// map, which for a new address holds only the flag.
				ArrayList<HashMap<String, Object>> addressList = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> addressMap = new HashMap<String, Object>();
				// -2: add a new address
				addressMap.put("add_or_up", -2);
				addressList.add(addressMap);
				Intent addAddressIntent = new Intent(MyAddressActivity.this,AddAddressActivity.class);
				addAddressIntent.putExtra("address_list", addressList);
				startActivity(addAddressIntent);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Empties the rows at once so stale addresses are not shown while the reload runs; the
		// adapter is still null on the first resume.
		this.mAddressList.clear();
		if (this.mMyAddressListAdapter != null)
		{
			this.mMyAddressListAdapter.notifyDataSetChanged();
		}
		
		// The dialog cannot be cancelled, so it stays up until myDismissDialog runs from the reply
		// or failure path.
		this.mProgressDialog.show();
		
		getHttpUserAddressData();
	}

	private void getHttpUserAddressData()
	{
		String URL = "http://shop.example/mobile.php?r=member/getaddress_for_uid";

		HttpUtils mHttpUtils = new HttpUtils();

		RequestParams mRequestParams = new RequestParams();

		mRequestParams.addBodyParameter("uid", myAccount.userId);

		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String replyStr = responseInfo.result;

				addressReplyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				myDismissDialog();
				Toast.makeText(MyAddressActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * An empty reply and a JSON parse error both end by dismissing the dialog; only the empty case
	 * shows a toast. A status other than 0 still installs an adapter, which then lists nothing.
	 */
	private void addressReplyAnalyse(String replyStr)
	{
		if (TextUtils.isEmpty(replyStr))
		{
			myDismissDialog();
			Toast.makeText(MyAddressActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
		}
		else
		{
			try
			{
				JSONObject jsonObject = new JSONObject(replyStr);
				
				int status = jsonObject.optInt("status");
				
				if (status == 0)
				{
					// Each element is read field by field; ids are read as ints and the text
					// fields as strings, and everything is copied into a map under the same key
					// names.
					JSONArray jsonArray = jsonObject.optJSONArray("root");
					
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject rJSONObject = jsonArray.optJSONObject(i);
						
						int provinceId = rJSONObject.optInt("provinceId");
						
						String provinceName = (String) rJSONObject.opt("provinceName");
						
						int cityId = rJSONObject.optInt("cityId");
						
						String cityName = (String) rJSONObject.opt("cityName");
						
						int districtId = rJSONObject.optInt("district_id");
						
						String countyName = (String) rJSONObject.opt("countyName");
						
						String street = (String) rJSONObject.opt("street");
						
						String postalcode = (String) rJSONObject.opt("postalcode");
						
						String userName = (String) rJSONObject.opt("userName");
						
						String phoneNum = (String) rJSONObject.opt("phoneNum");
						
						String id = (String) rJSONObject.opt("id");
						
						HashMap<String, Object> addressMap = new HashMap<String, Object>();
						addressMap.put("provinceId", provinceId);
						addressMap.put("provinceName", provinceName);
						addressMap.put("cityId", cityId);
						addressMap.put("cityName", cityName);
						addressMap.put("district_id", districtId);
						addressMap.put("countyName", countyName);
						addressMap.put("street", street);
						addressMap.put("postalcode", postalcode);
						addressMap.put("userName", userName);
						addressMap.put("phoneNum", phoneNum);
						addressMap.put("id", id);
						
						this.mAddressList.add(addressMap);
					}
				}
				
				// A new adapter is attached after every load rather than refreshing the old one,
				// and notifyDataSetChanged in onResume and after a delete then goes to this
				// adapter.
				mMyAddressListAdapter = new MyAddressListAdapter();
				addressList.setAdapter(mMyAddressListAdapter);
				myDismissDialog();
			} catch (JSONException e)
			{
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Checking isShowing makes the call harmless when the dialog was already dismissed.
	 */
	private void myDismissDialog()
	{
		if (this.mProgressDialog.isShowing())
		{
			this.mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Inner class so that getView and the delete path can read mAddressList, the dialogs and
	 * myAccount directly.
	 */
	private class MyAddressListAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount()
		{
			return mAddressList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mAddressList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder mViewHolder = null;
			
			// Standard holder pattern: a new row is inflated once, ViewUtils.inject fills the
			// holder's @ViewInject fields, and the holder is kept in the view's tag so recycled
			// rows skip the lookups.
			if (convertView == null)
			{
				mViewHolder = new ViewHolder();
				LayoutInflater mLayoutInflater = LayoutInflater.from(MyAddressActivity.this);
				convertView = mLayoutInflater.inflate(R.layout.my_address_list_item, null);
				ViewUtils.inject(mViewHolder, convertView);
				convertView.setTag(mViewHolder);
			}
			else
			{
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The map, its id and the position are final so the click listeners created below
			// capture the values of this binding.
			final HashMap<String, Object> addressMap = mAddressList.get(position);
			
			final String id = (String) addressMap.get("id");
			
			String provinceName = (String) addressMap.get("provinceName");
			
			String cityName = (String) addressMap.get("cityName");
			
			String countyName = (String) addressMap.get("countyName");
			
			String street = (String) addressMap.get("street");
			
			String userName = (String) addressMap.get("userName");
			
			String phoneNum = (String) addressMap.get("phoneNum");
			
			// Province, city, county and street are joined with no separator, and each line is
			// prefixed with its label from resources.
			String addressStr = provinceName + cityName + countyName + street;
			
			String addresseeText = getResources().getString(R.string.addressee_text);
			
			String phoneNumberText = getResources().getString(R.string.phone_number_text);
			
			String addressText = getResources().getString(R.string.address_text);
			
			mViewHolder.receivingName.setText(new StringBuilder(addresseeText).append(userName).toString());
			mViewHolder.receivingPhone.setText(new StringBuilder(phoneNumberText).append(phoneNum).toString());
			mViewHolder.receivingAddress.setText(new StringBuilder(addressText).append(addressStr).toString());
			
			mViewHolder.editBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The flag is written into the row's own map, the same object held in
					// mAddressList, before it is sent in the extra.
					ArrayList<HashMap<String, Object>> addressList = new ArrayList<HashMap<String, Object>>();
					// -1: modify an existing address
					addressMap.put("add_or_up", -1);
					addressList.add(addressMap);
					Intent intent = new Intent(MyAddressActivity.this,AddAddressActivity.class);
					intent.putExtra("address_list", addressList);
					startActivity(intent);
				}
			});
			
			mViewHolder.delBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String hintString = getResources().getString(R.string.goods_del_text);
					mDoubleButtonsDialog.setHint(new StringBuilder(hintString).append("?").toString());
					mDoubleButtonsDialog.show();
					// Set after every show, so the confirmation deletes the row whose delete
					// button was pressed last.
					mDoubleButtonsDialog.setOnPositiveClickListener(new DialogFactory.OnPositiveClickListener()
					{
						@Override
						public void onPositiveClick()
						{
							delUserAddress(id,position);
						}
					});
				}
			});
			return convertView;
		}

		/**
		 * Runs without the progress dialog; on a network failure only the library's message is
		 * shown as a toast.
		 */
		private void delUserAddress(String addressId,final int position)
		{
			String URL = "http://shop.example/mobile.php?r=member/DeleteAddress_for_uid";

			HttpUtils mHttpUtils = new HttpUtils();

			RequestParams mRequestParams = new RequestParams();

			mRequestParams.addBodyParameter("uid", myAccount.userId);
			
			mRequestParams.addBodyParameter("id", addressId);

			mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>()
			{
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					String replyStr = responseInfo.result;

					delAddressReplyAnalyse(replyStr,position);
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					Toast.makeText(MyAddressActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * For a non-empty reply the server's statusMsg is toasted whatever the status. On status 0
		 * the row at the position captured at bind time is removed and the list refreshed.
		 */
		private void delAddressReplyAnalyse(String replyStr,int position)
		{
			if (TextUtils.isEmpty(replyStr))
			{
				myDismissDialog();
				Toast.makeText(MyAddressActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
			}
			else
			{
				try
				{
					JSONObject jsonObject = new JSONObject(replyStr);
					
					int status = jsonObject.optInt("status");
					
					String statusMsg = (String) jsonObject.opt("statusMsg");
					
					if (status == 0)
					{
						mAddressList.remove(position);
						mMyAddressListAdapter.notifyDataSetChanged();
					}
					Toast.makeText(MyAddressActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fields are filled by ViewUtils.inject from the ids in their annotations; editBtn and delBtn
	 * are plain Views, since only click listeners are set on them.
	 */
	class ViewHolder
	{
		@ViewInject(R.id.receiving_name)
		private TextView receivingName;
		
		@ViewInject(R.id.receiving_phone)
		private TextView receivingPhone;
		
		@ViewInject(R.id.receiving_address)
		private TextView receivingAddress;
		
		@ViewInject(R.id.edit_btn)
		private View editBtn;
		
		@ViewInject(R.id.del_btn)
		private View delBtn;

	}
}
