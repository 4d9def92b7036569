/*
 * Shows the shop home tab: a header of shortcut buttons above a pull-to-refresh list of promotion
 * categories loaded from the shop server. A refresh runs refreshAbHttpItem through the shared
 * AbHttpQueue. Its get() clears newData and fills it with a blocking POST and JSON parse, and its
 * update() copies newData into oldData, which is the only list the adapter reads. onCreateView and
 * onAttach must both run before onFirstShow, because it uses layout and mMainActivity. Header and
 * row clicks start activities, send the user to login when myAccount.hasLogined is false, or pass
 * the click to the host's OnFm0ItemClickListener.
 */
package com.jalvelor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.activity.ConfirmOrderActivity;
import com.jalvelor.activity.GoodsDetailActivity;
import com.jalvelor.activity.LoginActivity;
import com.jalvelor.activity.MainActivity;
import com.jalvelor.activity.MarketsActivity;
import com.jalvelor.activity.NutritionPackageActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.SearchListActivity;
import com.jalvelor.activity.ShopCartActivity;
import com.jalvelor.activity.SpecialtyActivity;
import com.jalvelor.activity.JalveLorActivity;
import com.jalvelor.convertView.Fragment0BodyArea;
import com.jalvelor.convertView.Fragment0HeadArea;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;
import com.jalvelor.tools.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment0new extends BaseFragment {

	/**
	 * Taken from MyApplication in onAttach; its hasLogined flag gates the cart and buy actions,
	 * and userId goes into the add-cart request.
	 */
	private MyAccount myAccount;

	private AbHttpQueue mAbHttpQueue;
	private AbHttpItem refreshAbHttpItem;
	private AbHttpItem pageAbHttpItem;

	private Fragment0LiseAdapter mFragment0LiseAdapter;

	private ProgressDialog mProgressDialog;

	/**
	 * Reset to false at the start of each fetch and set only by loadFailed; the refresh update()
	 * reads it to decide whether oldData is replaced.
	 */
	private boolean isLoadFailed;// 本次请求失败，列表保留已显示的数据

	private OnFm0ItemClickListener mOnFm0ItemClickListener;

	private MainActivity mMainActivity;

	private View layout;// fragment0界面

	private AbPullToRefreshListView fragment0List;

	private View searchBtn;

	/**
	 * Filled by promotionsReplyAnalyse; each entry is one category map with "sort_name" and
	 * "data_list".
	 */
	private List<HashMap<String, Object>> newData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Backing list for the adapter; it changes only in the refresh update(), so a failed request
	 * keeps the rows already shown.
	 */
	private List<HashMap<String, Object>> oldData = new ArrayList<HashMap<String, Object>>();

	private Fragment0HeadArea mFragment0HeadArea;

	@Override
	public void onFirstShow() {
		// Built as non-cancelable; myDismissDialog checks isShowing, so every dismiss call is
		// harmless when it is not visible.
		mProgressDialog = new ProgressDialog(mMainActivity);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		mProgressDialog.setCancelable(false);

		searchBtn = layout.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(mOnClickListener);

		fragment0List = (AbPullToRefreshListView) layout
				.findViewById(R.id.frament0_list);

		mFragment0HeadArea = new Fragment0HeadArea(mMainActivity);
		mFragment0HeadArea
				.setOnHeadAreaItemClickListener(mOnHeadAreaItemClickListener);

		fragment0List.addHeaderView(mFragment0HeadArea);

		mAbHttpQueue = AbHttpQueue.getInstance();

		refreshAbHttpItem = new AbHttpItem();
		pageAbHttpItem = new AbHttpItem();

		// Refresh cycle: get() fetches into newData, then update() publishes it and stops the
		// pull-to-refresh indicator.
		refreshAbHttpItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// On failure oldData is left as it was, so the list keeps its previous categories
				// rather than going empty.
				if (!isLoadFailed) {
					oldData.clear();
					oldData.addAll(newData);
				}
				// Called on both success and failure so the refresh header never stays in its
				// loading state.
				fragment0List.onRefreshComplete();
			}

			@Override
			public void get() {
				// Cleared first so categories from an earlier reply are not appended twice.
				newData.clear();
				getHttpPromotionsProductData();
			}
		};

		// Scrolling to the end loads nothing; update() only ends the scroll state, since the whole
		// list comes from the refresh request.
		pageAbHttpItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				fragment0List.onScrollComplete(0);
			}

			@Override
			public void get() {

			}
		};

		mFragment0LiseAdapter = new Fragment0LiseAdapter();

		fragment0List.setAdapter(mFragment0LiseAdapter);

		fragment0List.setRefreshItem(refreshAbHttpItem);

		fragment0List.setScrollItem(pageAbHttpItem);

		// Starts the first load as soon as the view is set up, through the same refresh item as a
		// user pull.
		mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment0_layout, container, false);
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		mMainActivity = (MainActivity) getActivity();
		MyApplication myApp = (MyApplication) mMainActivity.getApplication();
		myAccount = myApp.getMyAccount();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.search_btn:
				// setOnFm0ItemClickListener must have been called before the user taps, or this
				// throws a NullPointerException.
				mOnFm0ItemClickListener.onSearchClick();
				break;

			case R.id.locate_btn:
				Toast.makeText(mMainActivity, "定位", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private Fragment0HeadArea.OnHeadAreaItemClickListener mOnHeadAreaItemClickListener = new Fragment0HeadArea.OnHeadAreaItemClickListener() {
		@Override
		public void onSort() {
			mOnFm0ItemClickListener.onSort();
		}

		@Override
		public void onShopCart() {
			// A user who is not logged in is sent to the login screen instead of the cart.
			if (myAccount.hasLogined) {
				Intent cartInent = new Intent(mMainActivity,
						ShopCartActivity.class);
				startActivity(cartInent);
			} else {
				Intent loginIntent = new Intent(mMainActivity,
						LoginActivity.class);
				startActivity(loginIntent);
			}
		}

		@Override
		public void onMarketst() {
			Intent marketstInent = new Intent(mMainActivity,
					MarketsActivity.class);
			startActivity(marketstInent);
		}

		@Override
		public void onSpecialty() {
			Intent specialtytInent = new Intent(mMainActivity,
					SpecialtyActivity.class);
			startActivity(specialtytInent);
		}

		@Override
		public void onJalveLor() {
			Intent xcShoptInent = new Intent(mMainActivity, JalveLorActivity.class);
			startActivity(xcShoptInent);
		}

		@Override
		public void onNutritionPackag() {
			Intent nutritionInent = new Intent(mMainActivity,
					NutritionPackageActivity.class);
			startActivity(nutritionInent);
		}

		@Override
		public void onIntegrationLy() {
			Toast.makeText(mMainActivity, "积分乐园开发中...", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onUserCenter() {
			mOnFm0ItemClickListener.onUserCenter();
		}
	};

	// http方式获取促销商品信息
	private void getHttpPromotionsProductData() {
		String URL = "http://www.shop.example/mobile.php?r=site/Position";
		HttpUtils mHttpUtils = new HttpUtils();
		BufferedReader reader = null;
		isLoadFailed = false;
		try {
			// sendSync blocks until the response arrives, so this must not run on the UI thread.
			ResponseStream mResponseStream = mHttpUtils.sendSync(
					HttpRequest.HttpMethod.POST, URL);
			reader = new BufferedReader(new InputStreamReader(mResponseStream,
					"utf-8"));
			// Only the first line is parsed, so the whole JSON reply must arrive on a single line.
			String result = reader.readLine();
			promotionsReplyAnalyse(result);
		} catch (HttpException e) {
			myDismissDialog();
			loadFailed(e.getMessage());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			myDismissDialog();
			loadFailed(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			myDismissDialog();
			loadFailed(e.getMessage());
			e.printStackTrace();
		}
		// Closed after both the success and the failure paths; a close error is only logged.
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 分析http促销商品接口的返回信息
	private void promotionsReplyAnalyse(String replyStr) {
		// A null or empty reply counts as a failed load, so update() keeps oldData.
		if (TextUtils.isEmpty(replyStr)) {
			loadFailed("返回数据为空");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				String statusMsg = (String) jsonObject.opt("statusMsg");
				// Status 0 is success; any other value calls loadFailed with the server's
				// statusMsg, and newData stays empty.
				if (status == 0) {// 操作成功
					JSONArray rJSONArray = jsonObject.optJSONArray("root");
					// Each element of "root" becomes one category map. For example, a root of 2
					// categories whose first holds 3 products adds 2 maps to newData, and the
					// first map's "data_list" has 3 product maps.
					for (int i = 0; i < rJSONArray.length(); i++) {

						List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
						HashMap<String, Object> replyMap = new HashMap<String, Object>();

						JSONObject rJSONObject = rJSONArray.optJSONObject(i);

						// get, unlike opt, throws JSONException when "sort_name" is missing; that
						// ends the parse in the catch below and skips the remaining categories.
						String sortName = (String) rJSONObject.get("sort_name");
						replyMap.put("sort_name", sortName);

						JSONArray dJSONArray = rJSONObject.optJSONArray("data");

						for (int j = 0; j < dJSONArray.length(); j++) {

							JSONObject json = dJSONArray.optJSONObject(j);

							// opt returns the raw JSON value, so these fields must be sent as JSON
							// strings; a numeric value fails the String cast.
							String id = (String) json.opt("id");
							String shop_id = (String) json.opt("shop_id");
							String title = (String) json.opt("title");
							String description = (String) json
									.opt("description");
							String image = (String) json.opt("image");
							String price = (String) json.opt("price");
							String cost = (String) json.opt("cost");
							String total = (String) json.opt("total");
							String buycount = (String) json.opt("buycount");

							// Stock and sold counts are stored as Integer, for example "12"
							// becomes 12; a missing or non-numeric value throws
							// NumberFormatException, which is not caught here.
							int totalInt = Integer.valueOf(total);
							int buycountInt = Integer.valueOf(buycount);

							HashMap<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("id", id);
							dataMap.put("shop_id", shop_id);
							dataMap.put("title", title);
							dataMap.put("description", description);
							dataMap.put("image", image);
							dataMap.put("price", price);
							dataMap.put("cost", cost);
							dataMap.put("total", totalInt);
							dataMap.put("buycount", buycountInt);
							dataList.add(dataMap);
						}

						replyMap.put("data_list", dataList);

						newData.add(replyMap);
					}
				} else {// 操作错误，提示错误信息
					loadFailed(statusMsg);
				}
				myDismissDialog();
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}

	private class Fragment0LiseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts oldData rather than newData, so rows change only after a refresh's update()
			// has run.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused; only a new Fragment0BodyArea needs the click listener
			// attached.
			if (convertView == null) {
				convertView = new Fragment0BodyArea(mMainActivity);
				((Fragment0BodyArea) convertView)
						.setOnBodyProductClickListener(mOnBodyProductClickListener);
			}

			Fragment0BodyArea mFragment0BodyArea = (Fragment0BodyArea) convertView;
			// Binds one whole category, with its name and product list, to the row.
			mFragment0BodyArea.refresh(oldData.get(position));

			return convertView;
		}

		private Fragment0BodyArea.OnBodyProductClickListener mOnBodyProductClickListener = new Fragment0BodyArea.OnBodyProductClickListener() {
			@Override
			public void onLiJiBuy(String productId) {
				// The immediate-buy button always adds a quantity of "1".
				lijiPay(productId, "1");
			}

			@Override
			public void onProductDetail(HashMap<String, Object> productMap) {
				// The single product is wrapped in a list because the detail screen receives it
				// under the "data_list" extra.
				ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

				dataList.add(productMap);
				Intent intent = new Intent(mMainActivity,
						GoodsDetailActivity.class);
				intent.putExtra("data_list", dataList);
				startActivity(intent);
			}

			@Override
			public void onMore(String sortId) {
				Intent intent = new Intent(mMainActivity,
						SearchListActivity.class);
				intent.putExtra("action", "Search_sort_id");
				// The category id is passed under "brand_id", with action "Search_sort_id" and an
				// empty keyword and pid.
				intent.putExtra("brand_id", sortId);
				intent.putExtra("keyword", "");
				intent.putExtra("pid", "");
				startActivity(intent);
			}
		};

		// 立即购买按钮
		private void lijiPay(String productId, String productBuyCount) {
			// Buying requires login; otherwise the login screen opens and no request is sent.
			if (!myAccount.hasLogined) {
				Intent loginIntent = new Intent(mMainActivity,
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				String URL = "http://www.shop.example/mobile.php?r=site/Addcart";
				HttpUtils mHttpUtils = new HttpUtils();
				RequestParams mRequestParams = new RequestParams();
				mRequestParams.addBodyParameter("uid", myAccount.userId);
				mRequestParams.addBodyParameter("pid", productId);
				mRequestParams.addBodyParameter("count", productBuyCount);
				// Sent asynchronously, and the reply is handled in the callback below instead of
				// blocking.
				mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String replyStr = responseInfo.result;
								addCartReplyAnalyse(replyStr);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								myDismissDialog();
								Toast.makeText(mMainActivity, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}

		// 加入购物车回复的分析
		private void addCartReplyAnalyse(String replyStr) {
			if (TextUtils.isEmpty(replyStr)) {
				myDismissDialog();
				Toast.makeText(mMainActivity, "返回数据为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(replyStr);
					int status = jsonObject.optInt("status");
					String statusMsg = (String) jsonObject.opt("statusMsg");
					// On status 0 the returned cart id is wrapped in a one-item list and passed to
					// the order confirmation screen; statusMsg is shown as a toast whether or not
					// the status is 0.
					if (status == 0) {
						JSONObject rJSONObject = jsonObject
								.optJSONObject("root");
						String cartId = (String) rJSONObject.opt("cartid");
						ArrayList<String> cartidList = new ArrayList<String>();
						cartidList.add(cartId);
						Intent buyIntent = new Intent(mMainActivity,
								ConfirmOrderActivity.class);
						buyIntent.putExtra("cartid_list", cartidList);
						startActivity(buyIntent);
					}
					myDismissDialog();
					Toast.makeText(mMainActivity, statusMsg, Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
					myDismissDialog();
					e.printStackTrace();
				}
			}
		}
	}

	private void myDismissDialog() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	// 请求失败(在队列的工作线程上)：标记失败，并在主线程提示
	private void loadFailed(String msg) {
		// The flag is set before the toast so the refresh update() that follows leaves oldData
		// unchanged.
		isLoadFailed = true;
		Utils.toastOnUiThread(mMainActivity, msg);
	}

	/**
	 * The host activity must call this before any header or search click is forwarded.
	 */
	public void setOnFm0ItemClickListener(OnFm0ItemClickListener listener) {
		mOnFm0ItemClickListener = listener;
	}

	/**
	 * Callbacks the host implements for clicks this fragment does not handle itself.
	 */
	public interface OnFm0ItemClickListener {
		void onUserCenter();

		void onSearchClick();

		void onSort();

		void onMarketMore();

		void onJxFoodMarket(String marketId);
	}

}
