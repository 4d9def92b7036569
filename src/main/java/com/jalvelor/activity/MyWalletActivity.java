/*
 * Shows the signed-in user's wallet: balance, vouchers and points at the top, and below them a
 * paged, pull-to-refresh list of transactions. The header comes from one asynchronous POST whose
 * reply is written straight into three text views. The list is loaded through the queue's refresh
 * and scroll items: each get() makes a blocking request that fills newData, and the matching
 * update() decides whether those rows replace or extend oldData, which is all the adapter ever
 * reads. The loadFailed flag, reset before each request, carries the outcome from get() to
 * update() so that a failed load leaves the shown rows alone.
 */
package com.jalvelor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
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

public class MyWalletActivity extends Activity {

	private Button backBtn;

	private TextView myBalance; // 余额
	private TextView myVouchers; // 代金券
	private TextView myOptions; // 积分

	private View onlineTopUp; // 在线充值

	private AbPullToRefreshListView jiaoyiInfoList; // 交易信息列表

	private AbHttpQueue mAbHttpQueue;
	private AbHttpItem refreshAbHttpItem;
	private AbHttpItem pageAbHttpItem;

	private ProgressDialog mProgressDialog;

	private MyAccount myAccount;

	private JiaoYiInfoAdapter mJiaoYiInfoAdapter;
	private List<HashMap<String, Object>> newData = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> oldData = new ArrayList<HashMap<String, Object>>();

	private int pager_index = 1;
	private static final String ROWS = "10";
	/**
	 * Only set to true by onLoadFailed; getJiaoyiInfoHttpData clears it before each request.
	 */
	private boolean loadFailed; // 交易信息这一次没有取到: 列表保留已显示的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_wallet_layout);
		initViews();
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);

		myBalance = (TextView) findViewById(R.id.my_balance);
		myVouchers = (TextView) findViewById(R.id.my_vouchers);
		myOptions = (TextView) findViewById(R.id.my_options);

		onlineTopUp = findViewById(R.id.online_top_up);
		onlineTopUp.setOnClickListener(mOnClickListener);

		jiaoyiInfoList = (AbPullToRefreshListView) findViewById(R.id.jiaoyi_info_list);

		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		// Stays up until the first transaction load parses or fails; the header request never
		// dismisses it.
		mProgressDialog.show();

		// Must be set before either request method runs, since both send myAccount.userId as
		// "uid".
		myAccount = ((MyApplication) getApplication()).getMyAccount();

		getHeadHttpData(); // 获取金额

		mAbHttpQueue = AbHttpQueue.getInstance();
		refreshAbHttpItem = new AbHttpItem();
		pageAbHttpItem = new AbHttpItem();

		refreshAbHttpItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// A successful refresh replaces every shown row with page 1, so a reply with no
				// rows empties the list; a failed one leaves oldData as it was.
				if (!loadFailed) {
					oldData.clear();
					oldData.addAll(newData);
				}

				jiaoyiInfoList.onRefreshComplete();
			}

			@Override
			public void get() {
				// A refresh always restarts from page 1, so later scroll loads continue with page
				// 2.
				pager_index = 1;

				// Cleared before the request so newData holds only this page's rows when update()
				// reads it.
				newData.clear();

				getJiaoyiInfoHttpData(String.valueOf(pager_index));
			}

		};

		pageAbHttpItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// Three outcomes: failure changes nothing, an empty page calls
				// onScrollComplete(0), and any rows are appended to oldData before
				// onScrollComplete(1).
				if (loadFailed) {
					// 不是没有更多数据: 不报告到底, 下拉刷新后可再加载这一页
				} else if (newData.size() == 0) {
					jiaoyiInfoList.onScrollComplete(0);
				} else {
					oldData.addAll(newData);
					jiaoyiInfoList.onScrollComplete(1);
				}
			}

			@Override
			public void get() {
				// The page number moves forward before the request and is rolled back below on
				// failure: with pages 1 and 2 shown, pager_index goes 2 to 3, a failure returns it
				// to 2, and the next scroll asks for page 3 again.
				pager_index++;

				newData.clear();

				getJiaoyiInfoHttpData(String.valueOf(pager_index));
				if (loadFailed) {
					pager_index--;
				}
			}
		};

		mJiaoYiInfoAdapter = new JiaoYiInfoAdapter();
		jiaoyiInfoList.setAdapter(mJiaoYiInfoAdapter);
		jiaoyiInfoList.setRefreshItem(refreshAbHttpItem);
		jiaoyiInfoList.setScrollItem(pageAbHttpItem);
		// Starts the first load through the refresh item, so the list opens on page 1.
		mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				MyWalletActivity.this.finish();
				break;

			case R.id.online_top_up:
				Intent onlineTopUpIntent = new Intent(MyWalletActivity.this,
						TopUpActivity.class);
				MyWalletActivity.this.startActivity(onlineTopUpIntent);
				break;
			default:
				break;
			}
		}
	};

	private void getHeadHttpData() {
		String URL = "http://www.shop.example/mobile.php?r=site/Mymey";

		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();

		// Only the user id is sent; the reply carries all three header figures.
		mRequestParams.addBodyParameter("uid", myAccount.userId);

		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String replyStr = responseInfo.result;
						// Parsing happens in the success callback, and any failure only shows the
						// library's message as a toast.
						replyAnalyse(replyStr);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyWalletActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void replyAnalyse(String replyStr) {
		if (TextUtils.isEmpty(replyStr)) {
			Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				String statusMsg = (String) jsonObject.opt("statusMsg");
				// Status 0 means success; any other status shows statusMsg and leaves the header
				// text unchanged.
				if (status == 0) {
					JSONArray rJSONArray = jsonObject.optJSONArray("root");
					// Each element writes to the same three views, so if "root" holds several
					// objects the last one is what stays on screen.
					for (int i = 0; i < rJSONArray.length(); i++) {
						JSONObject json = rJSONArray.optJSONObject(i);
						String amount = (String) json.opt("amount");
						String vipYhj = (String) json.opt("vip_yhj");
						String options = (String) json.opt("options");

						myBalance.setText("¥" + amount);
						myVouchers.setText("¥" + vipYhj);
						myOptions.setText(options);
					}
				} else {
					Toast.makeText(this, statusMsg, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "返回数据有误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void myDismissDialog() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void getJiaoyiInfoHttpData(String page) {
		String URL = "http://www.shop.example/mobile.php?r=site/Moneydatils";

		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();

		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mRequestParams.addBodyParameter("rows", ROWS);
		mRequestParams.addBodyParameter("page", page);
		// Cleared first so the update callbacks see only this attempt's result, not an earlier
		// failure.
		loadFailed = false;

		try {
			// sendSync blocks until the reply is read, which is why this method is only called
			// from the queue items' get() callbacks.
			String result = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST,
					URL, mRequestParams).readString();
			jiaoyiInfoReplyAnalyse(result);

		} catch (HttpException e) {
			myDismissDialog();
			e.printStackTrace();
			onLoadFailed(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			myDismissDialog();
			e.printStackTrace();
			onLoadFailed(e.getMessage());
		} catch (IOException e) {
			myDismissDialog();
			e.printStackTrace();
			onLoadFailed(e.getMessage());
		}
	}

	/** Runs on the queue's worker: the list keeps its rows, and the toast is shown on the main thread. */
	private void onLoadFailed(String msg) {
		loadFailed = true;
		Utils.toastOnUiThread(MyWalletActivity.this, msg);
	}

	private void jiaoyiInfoReplyAnalyse(String replyStr) {
		// An empty body is treated as a failed load, not as an empty page.
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			onLoadFailed("返回数据为空");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				// With a non-zero status no rows are added and loadFailed stays false, so the
				// scroll item reports an empty page and a refresh clears the list.
				if (status == 0) {
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					JSONArray dJSONArray = rJSONObject.optJSONArray("data");
					for (int i = 0; i < dJSONArray.length(); i++) {
						JSONObject json = dJSONArray.optJSONObject(i);
						String idStr = (String) json.opt("id");
						String name = (String) json.opt("name");
						String intro = (String) json.opt("intro");
						String type = (String) json.opt("type");
						// Read with optInt, so an absent state becomes 0; the adapter relies on
						// this value being an Integer when it casts it.
						int state = json.optInt("state");
						String money = (String) json.opt("money");
						String created = (String) json.opt("created");

						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("id", idStr);
						dataMap.put("name", name);
						dataMap.put("intro", intro);
						dataMap.put("type", type);
						dataMap.put("state", state);
						dataMap.put("money", money);
						dataMap.put("created", created);

						newData.add(dataMap);
					}
				}

				// Reached for any status, so the dialog closes whether or not rows were added.
				myDismissDialog();

			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
				onLoadFailed("返回数据有误");
			}
		}
	}

	/**
	 * Backed only by oldData, so newly fetched rows appear only after an update() callback has
	 * copied them across.
	 */
	private class JiaoYiInfoAdapter extends BaseAdapter {
		Resources resource = MyWalletActivity.this.getResources();
		/**
		 * Both color lists are resolved once when the adapter is built, not on each getView call.
		 */
		ColorStateList cslPriceColor = resource
				.getColorStateList(R.color.price_color);
		ColorStateList cslTitleColor = resource
				.getColorStateList(R.color.TitleColor);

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewsHolder mViewsHolder = null;
			// A recycled row already carries its holder in its tag; only a new row is inflated and
			// has its fields injected.
			if (convertView == null) {
				mViewsHolder = new ViewsHolder();
				convertView = LayoutInflater.from(MyWalletActivity.this)
						.inflate(R.layout.my_walet_item_layout, null);
				ViewUtils.inject(mViewsHolder, convertView);
				convertView.setTag(mViewsHolder);
			} else {
				mViewsHolder = (ViewsHolder) convertView.getTag();
			}

			HashMap<String, Object> dataMap = oldData.get(position);
			String name = (String) dataMap.get("name");
			String intro = (String) dataMap.get("intro");
			int state = (Integer) dataMap.get("state");
			String money = (String) dataMap.get("money");
			String created = (String) dataMap.get("created");

			mViewsHolder.itemTime.setText(created);
			mViewsHolder.itemInfo.setText(name + "\n" + intro);

			String moneyStr;

			// State 1 is shown as money in, with a plus sign and the title color; any other state
			// is shown with a minus and the price color, so state 1 with money "50.00" reads
			// "+50.00".
			if (state == 1) {
				moneyStr = "+" + money;
				mViewsHolder.itemType.setTextColor(cslTitleColor);
			} else {
				moneyStr = "-" + money;
				mViewsHolder.itemType.setTextColor(cslPriceColor);
			}
			mViewsHolder.itemType.setText(moneyStr);

			return convertView;
		}
	}

	class ViewsHolder {

		@ViewInject(R.id.item_time)
		private TextView itemTime;

		@ViewInject(R.id.item_type)
		private TextView itemType;

		@ViewInject(R.id.item_info)
		private TextView itemInfo;

	}

}
