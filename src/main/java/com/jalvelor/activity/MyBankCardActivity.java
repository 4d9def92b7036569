/*
 * Lists the signed-in user's bank cards and lets a long press delete one. Every time the activity
 * resumes, the pull-to-refresh list runs refreshAbHttpItem through AbHttpQueue. Its get() clears
 * newData and fills it from a blocking POST whose JSON reply replyAnalyse parses. Its update()
 * then copies newData into oldData, which is the only list BankCardListAdapter reads. Deleting
 * goes through the shared confirm dialog and an asynchronous POST, and only a reply with status 0
 * removes the row from oldData.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvelor.dialog.DialogFactory;
import com.jalvelor.dialog.DoubleButtonsDialog;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;
import com.jalvelor.tools.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardActivity extends Activity {
	private Button backBtn;
	private AbPullToRefreshListView banCardList;
	private Button addBankCard;
	private ProgressDialog mProgressDialog;
	private AbHttpItem refreshAbHttpItem;
	private AbHttpItem pageAbHttpItem;
	private AbHttpQueue mAbHttpQueue;
	/**
	 * Staging list that each fetch fills; the update callbacks move its maps into oldData, and the
	 * adapter never reads it directly.
	 */
	private List<HashMap<String, Object>> newData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows currently shown; it changes only in the two update() callbacks and after a delete that
	 * the server confirms.
	 */
	private List<HashMap<String, Object>> oldData = new ArrayList<HashMap<String, Object>>();
	private BankCardListAdapter mBankCardListAdapter;
	private MyAccount myAccount;
	/**
	 * One confirm dialog serves every row; each long press sets its hint and replaces its positive
	 * listener.
	 */
	private DoubleButtonsDialog mDoubleButtonsDialog;
	
	/**
	 * Localized bank names that getView compares with each card's bank_name to pick a logo and a
	 * background color.
	 */
	private String gsJcBankText;
	private String gsBankText;
	private String zgBankText;
	private String nyBankText;
	private String jsBankText;
	private String delText;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bank_card_layout);
		initViews();
	}

	private void initViews() {
		gsJcBankText = getResources().getString(R.string.gs_jc_bank_text);
		gsBankText = getResources().getString(R.string.gs_bank_text);
		zgBankText = getResources().getString(R.string.zg_bank_text);
		nyBankText = getResources().getString(R.string.ny_bank_text);
		jsBankText = getResources().getString(R.string.js_bank_text);
		delText = getResources().getString(R.string.goods_del_text);
		
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener );
		addBankCard = (Button) findViewById(R.id.add_bank_card);
		addBankCard.setOnClickListener(mOnClickListener );
		banCardList = (AbPullToRefreshListView) findViewById(R.id.bank_card_list);
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		mProgressDialog.setCancelable(false);
		mDoubleButtonsDialog = DialogFactory.newDoubleButtonsDialog(this, -1);
		
		// Both requests send this account's userId as the uid body parameter.
		myAccount = ((MyApplication)getApplication()).getMyAccount();
		
		mAbHttpQueue = AbHttpQueue.getInstance();
		refreshAbHttpItem = new AbHttpItem();
		pageAbHttpItem = new AbHttpItem();
		refreshAbHttpItem.callback = new AbHttpCallback() {
			
			@Override
			public void update() {
				// Clearing before addAll replaces the rows instead of appending to them. A fetch
				// that throws, returns a nonzero status or returns no cards therefore leaves the
				// list empty, because get() already cleared newData.
				oldData.clear();
				oldData.addAll(newData);
				banCardList.onRefreshComplete();
			}
			
			@Override
			public void get() {
				newData.clear();
				getBankCardHttp();
			}
		};
		
		pageAbHttpItem.callback = new AbHttpCallback() {
			
			@Override
			public void update() {
				// onScrollComplete gets 0 when the page brought nothing and 1 after new maps were
				// appended to oldData.
				if (newData.size() == 0) {
					banCardList.onScrollComplete(0);
				} else {
					oldData.addAll(newData);
					banCardList.onScrollComplete(1);
				}
			}
			
			@Override
			public void get() {
				newData.clear();
			}
		};
		
		mBankCardListAdapter = new BankCardListAdapter();
		banCardList.setAdapter(mBankCardListAdapter );
		banCardList.setRefreshItem(refreshAbHttpItem);
		banCardList.setScrollItem(pageAbHttpItem);
		
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.add_bank_card:
				Intent intent = new Intent(MyBankCardActivity.this,AddBankCardActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, returning from AddBankCardActivity reloads the list
		// and shows a newly added card.
		mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);
	}

	/**
	 * Posts uid, reads the whole reply synchronously and hands it to replyAnalyse. If an exception
	 * occurs, only a stack trace is printed and newData stays empty.
	 */
	private void getBankCardHttp() {
		String URL = "http://www.shop.example/mobile.php?r=site/Bankcard";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		try {
			ResponseStream stream = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, URL, mRequestParams);
			String result = stream.readString();
			replyAnalyse(result);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void replyAnalyse(String replyStr) {
		if(TextUtils.isEmpty(replyStr)) {
			Utils.toastOnUiThread(MyBankCardActivity.this, "返回数据为空");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// optInt returns 0 when "status" is missing, so a reply without it is treated as
				// success.
				int status = jsonObject.optInt("status");
				String statusMsg = (String)jsonObject.opt("statusMsg");
				if(status == 0) {
					JSONArray rJSONArray = jsonObject.optJSONArray("root");
					// Each element of "root" becomes one map with the same seven keys; optInt
					// stores 0 for an absent state or num_id.
					for (int i = 0; i < rJSONArray.length(); i++) {
						JSONObject json = rJSONArray.optJSONObject(i);
						String id = (String)json.opt("id");
						String bank_name = (String)json.opt("bank_name");
						String card_number = (String)json.opt("card_number");
						String card_name = (String)json.opt("card_name");
						String mobile = (String)json.opt("mobile");
						int state = json.optInt("state");
						int num_id = json.optInt("num_id");
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("id", id);
						dataMap.put("bank_name", bank_name);
						dataMap.put("card_number", card_number);
						dataMap.put("card_name", card_name);
						dataMap.put("mobile", mobile);
						dataMap.put("state", state);
						dataMap.put("num_id", num_id);
						newData.add(dataMap);
					}

				} else {
					Utils.toastOnUiThread(MyBankCardActivity.this, statusMsg);
				}
				// The progress dialog is dismissed on both the success and the error-status
				// branch, and also when parsing throws.
				myDismissDialog();
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}

	/**
	 * The isShowing check lets every reply path call this whether or not a delete ever showed the
	 * dialog.
	 */
	private void myDismissDialog() {
		if(mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private class BankCardListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return oldData.size();
		}

		@Override
		public Object getItem(int position) {
			return oldData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder; 
			// A row layout is inflated and injected only when no recycled view is offered; a
			// recycled view brings its ViewHolder back through the tag.
			if(null == convertView) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyBankCardActivity.this).inflate(R.layout.bank_list_item_layout, null);
				ViewUtils.inject(mViewHolder, convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			final HashMap<String, Object> bankMap = oldData.get(position);
			final String id = (String)bankMap.get("id");
			final String bankName = (String)bankMap.get("bank_name");
			String cardNumber = (String)bankMap.get("card_number");
			String cardName = (String) bankMap.get("card_name");
			// bank_name must be present, since equals is called on it. Both gsJcBankText and
			// gsBankText get the gs_bank logo and color; for example, an unmatched name gets
			// bank_logo on qt_bank_bg_color.
			if(bankName.equals(gsJcBankText)) {
				mViewHolder.bankLogo.setBackgroundResource(R.drawable.gs_bank);
				mViewHolder.itemBg.setBackgroundResource(R.color.gs_bank_bg_color);
			}else if(bankName.equals(gsBankText)) {
				mViewHolder.bankLogo.setBackgroundResource(R.drawable.gs_bank);
				mViewHolder.itemBg.setBackgroundResource(R.color.gs_bank_bg_color);
			}else if (bankName.equals(zgBankText)) {
				mViewHolder.bankLogo.setBackgroundResource(R.drawable.zg_bank_logo);
				mViewHolder.itemBg.setBackgroundResource(R.color.zg_bank_bg_color);
			}else if (bankName.equals(nyBankText)) {
				mViewHolder.bankLogo.setBackgroundResource(R.drawable.ny_bank_logo);
				mViewHolder.itemBg.setBackgroundResource(R.color.ny_bank_bg_color);
			}else if (bankName.equals(jsBankText)) {
				mViewHolder.bankLogo.setBackgroundResource(R.drawable.js_bank_logo);
				mViewHolder.itemBg.setBackgroundResource(R.color.js_bank_bg_color);
			}else {
				mViewHolder.bankLogo.setBackgroundResource(R.drawable.bank_logo);
				mViewHolder.itemBg.setBackgroundResource(R.color.qt_bank_bg_color);
			}
			mViewHolder.bankName.setText(bankName);
			mViewHolder.userName.setText(cardName);
			mViewHolder.bankCardNum.setText(cardNumber);
			mViewHolder.bankCardItem.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					mDoubleButtonsDialog.setHint(delText + bankName + "?");
					mDoubleButtonsDialog.show();
					// The listener is set again on each long press, so confirming deletes the card
					// pressed last. Its position and id are the values captured when this row was
					// bound.
					mDoubleButtonsDialog.setOnPositiveClickListener(new DialogFactory.OnPositiveClickListener() {
						
						@Override
						public void onPositiveClick() {
							mProgressDialog.show();
							delBankCard(position,id);
						}
					});
					return false;
				}
			});
			return convertView;
		}

		/**
		 * Sends the card id and uid asynchronously. The reply is handled in
		 * delBankCardReplyAnalyse, and a network failure dismisses the progress dialog and toasts
		 * the error message.
		 */
		private void delBankCard(final int position, String id) {
			String URL = "http://www.shop.example/mobile.php?r=site/del_bank";
			HttpUtils mHttpUtils = new HttpUtils();
			RequestParams mRequestParams  = new RequestParams();
			mRequestParams.addBodyParameter("id", id);
			mRequestParams.addBodyParameter("uid", myAccount.userId);
			mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String replyStr = responseInfo.result;
					delBankCardReplyAnalyse(position,replyStr);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					myDismissDialog();
					Toast.makeText(MyBankCardActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * Example: the third card (position 2) is confirmed and the reply has status 0, so
		 * oldData.remove(2) runs and the list redraws. With any other status the rows stay as they
		 * are.
		 */
		private void delBankCardReplyAnalyse(int position, String replyStr) {
			if(TextUtils.isEmpty(replyStr)) {
				myDismissDialog();
				Toast.makeText(MyBankCardActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(replyStr);
					int status = jsonObject.optInt("status");
					String statusMsg = (String)jsonObject.opt("statusMsg");
					if(status == 0) {
						oldData.remove(position);
						mBankCardListAdapter.notifyDataSetChanged();
					} 
					// statusMsg is toasted whatever the status, so the server's text reports both
					// success and refusal.
					Toast.makeText(MyBankCardActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
					myDismissDialog();
				} catch (JSONException e) {
					myDismissDialog();
					e.printStackTrace();
				}
			}
		}

	}


	class ViewHolder {
		@ViewInject(R.id.bank_card_item)
		private View bankCardItem;
		@ViewInject(R.id.bank_logo)
		private ImageView bankLogo;
		@ViewInject(R.id.item_bg)
		private View itemBg;
		@ViewInject(R.id.bank_name)
		private TextView bankName;
		@ViewInject(R.id.user_name)
		private TextView userName;
		@ViewInject(R.id.bank_card_num)
		private TextView bankCardNum;
	}



}
