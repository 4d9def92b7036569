/*
 * Builds the home screen: a pull-to-refresh list of product categories, each row showing up to
 * four products, under a header with a carousel and shortcut buttons. onAttach keeps the host
 * MainActivity and the account, onCreateView inflates the layout, and onFirstShow wires the views
 * and then queues the first load. A refresh callback and a paging callback each make a blocking
 * POST through getHttpSortProductDataList, which parses the JSON reply into newData. Their
 * update() methods then copy newData into oldData, which is what the adapter displays.
 * isLoadFailed, set per request, tells update() whether to keep the rows already shown and tells
 * get() whether to restore pager_index.
 */
package com.jalvelor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPlayView;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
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
import com.jalvelor.convertView.Fragment0HeadItem;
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

public class Fragment0 extends BaseFragment {
	private MainActivity mMainActivity;
	private Fragment0HeadItem mFragment0HeadItem;
	private View layout, locateBtn, searchBtn;
	private TextView locateTxt;
	private AbPullToRefreshListView fragment0List;
	private OnFm0ItemClickListener mOnFm0ItemClickListener;
	private List<HashMap<String, Object>> newData = new ArrayList<HashMap<String, Object>>(); // 双缓存机制的新数据和旧数据
	/**
	 * The list the adapter reads; only the update() callbacks change it, so the screen changes
	 * only once a request has finished.
	 */
	private List<HashMap<String, Object>> oldData = new ArrayList<HashMap<String, Object>>();
	private AbHttpQueue mAbHttpQueue;
	private AbHttpItem refreshAbHttpItem, pageAbHttpItem;
	private Fragment0LiseAdapter mFragment0LiseAdapter;
	/**
	 * pager_index is sent as "limit" and ROWS as "rows". Refresh sets ROWS to 1 and paging sets it
	 * to 3 before each request, so the starting value of 3 is always overwritten.
	 */
	private int pager_index = 0, ROWS = 3;
	private ProgressDialog mProgressDialog;
	private boolean isLoadFailed; // 本次请求失败，列表保留已显示的数据
	private MyAccount myAccount;

	/**
	 * 首次显示界面时的初始化操作；
	 */
	@Override
	public void onFirstShow() {
		/* 进度对话框 */
		mProgressDialog = new ProgressDialog(mMainActivity);
		// The dialog stays up until myDismissDialog is called, which the parse and failure paths
		// of the first request do.
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		// layout must already be set by onCreateView, so this method can only run after the view
		// exists.
		locateBtn = layout.findViewById(R.id.locate_btn);
		locateBtn.setOnClickListener(mOnClickListener);
		locateTxt = (TextView) layout.findViewById(R.id.locate_txt);
		searchBtn = layout.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(mOnClickListener);
		/* ListView的初始化 */
		fragment0List = (AbPullToRefreshListView) layout
				.findViewById(R.id.frament0_list);
		mFragment0HeadItem = new Fragment0HeadItem(mMainActivity);
		mFragment0HeadItem.setOnHeadItemClickListener(mOnHeadItemClickListener);
		mFragment0HeadItem.setOnBodyClickListener(mOnBodyClickListener);

		AbPlayView titleCarousel = mFragment0HeadItem.getAbPlayView();
		/* 按屏幕宽度的5/12设置轮播图的高度 */
		WindowManager wManager = (WindowManager) mMainActivity
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		int widthSys = outMetrics.widthPixels;
		// Integer division truncates; e.g. 1080 px wide gives 1080*5/12 = 450 px, and 1000 px
		// gives 416 px.
		int heightSys = (widthSys * 5) / 12;
		ViewGroup.LayoutParams lp = titleCarousel.getLayoutParams();
		lp.height = heightSys;
		titleCarousel.setLayoutParams(lp);
		fragment0List.addHeaderView(mFragment0HeadItem);

		// The queue is shared through getInstance, and both items below are run through it.
		mAbHttpQueue = AbHttpQueue.getInstance();
		/* 双缓存的回调 */
		refreshAbHttpItem = new AbHttpItem();
		pageAbHttpItem = new AbHttpItem();
		// Refresh callback: get() fetches page 0 into newData, and update() swaps it into oldData
		// only if the request did not fail.
		refreshAbHttpItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// On failure the rows already shown are kept, so a failed pull-down does not empty
				// the list.
				if (!isLoadFailed) {
					oldData.clear();
					oldData.addAll(newData);
				}
				fragment0List.onRefreshComplete();
			}

			@Override
			public void get() {// 请求数据
				// Keeps the current page so a failed refresh can restore it. E.g. after two scroll
				// loads pager_index is 2; refresh sends limit=0, and on failure it goes back to 2,
				// so the next scroll asks for page 3.
				int shownPages = pager_index;
				ROWS = 1;
				pager_index = 0;
				// Cleared first because the parser only appends to newData.
				newData.clear();
				getHttpSortProductDataList(String.valueOf(ROWS),
						String.valueOf(pager_index));
				// This works only because the request is synchronous: isLoadFailed is final by the
				// time the call returns.
				if (isLoadFailed) pager_index = shownPages;
			}
		};
		// Paging callback: get() fetches the next page and update() appends it to the rows already
		// shown.
		pageAbHttpItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				if (isLoadFailed) {
					// 不是没有更多数据: 不报告到底, 下拉刷新后可再加载这一页
				} else if (newData.size() == 0) {
					// 0 is reported for a page that came back with no rows and 1 for a page with
					// rows, so an empty reply is treated differently from a failed one.
					fragment0List.onScrollComplete(0);
				} else {
					oldData.addAll(newData); // 添加新数据
					fragment0List.onScrollComplete(1);
				}
			}

			@Override
			public void get() {
				ROWS = 3;
				// After a refresh pager_index is 0, so the first scroll sends rows=3, limit=1.
				pager_index++;
				newData.clear();
				getHttpSortProductDataList(String.valueOf(ROWS),
						String.valueOf(pager_index));
				// Undoes the increment so the same page is asked for again on the next scroll.
				if (isLoadFailed) pager_index--;
			}
		};
		/* 加载列表 */
		mFragment0LiseAdapter = new Fragment0LiseAdapter();
		fragment0List.setAdapter(mFragment0LiseAdapter);
		fragment0List.setRefreshItem(refreshAbHttpItem);
		fragment0List.setScrollItem(pageAbHttpItem);
		// The first load goes through the same refresh callback as a pull-down, so it follows the
		// same parse and update path.
		mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);
	}

	/**
	 * 创建视图窗口；
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because onFirstShow looks up all child views through it.
		layout = inflater.inflate(R.layout.fragment0_layout, container, false);
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be MainActivity, or it throws ClassCastException. The
		// account's hasLogined is read at click time, so a later login takes effect without
		// reattaching.
		mMainActivity = (MainActivity) getActivity();
		myAccount = ((MyApplication) mMainActivity.getApplication())
				.getMyAccount();
	}

	/**
	 * 点击搜索和定位按钮
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.locate_btn:
				// The locate button only shows a toast.
				Toast.makeText(mMainActivity, "定位", Toast.LENGTH_SHORT).show();
				break;

			case R.id.search_btn:
				// setOnFm0ItemClickListener must be called before any click is forwarded, because
				// the field is used without a null check.
				mOnFm0ItemClickListener.onSearchClick();
				break;
			}
		}
	};

	/**
	 * 点击ListView的HeadItem
	 */
	private Fragment0HeadItem.OnHeadItemClickListener mOnHeadItemClickListener = new Fragment0HeadItem.OnHeadItemClickListener() {
		@Override
		public void onSort() {// 分类
			mOnFm0ItemClickListener.onSort();
		}

		@Override
		public void onShopCart() {// 购物车
			// When logged out, the cart is not opened; the login screen is shown instead.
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
		public void onMarketst() {// 超市
			Intent marketstInent = new Intent(mMainActivity,
					MarketsActivity.class);
			startActivity(marketstInent);
		}

		@Override
		public void onSpecialty() {// 特产
			Intent specialtytInent = new Intent(mMainActivity,
					SpecialtyActivity.class);
			startActivity(specialtytInent);
		}

		@Override
		public void onJalveLor() {
			Intent xcShoptInent = new Intent(mMainActivity,
					JalveLorActivity.class);
			startActivity(xcShoptInent);
		}

		@Override
		public void onNutritionPackag() {// 营养包套餐
			Intent nutritionInent = new Intent(mMainActivity,
					NutritionPackageActivity.class);
			startActivity(nutritionInent);
		}

		@Override
		public void onIntegrationLy() {// 积分乐园
			// Shows a placeholder toast and opens nothing.
			Toast.makeText(mMainActivity, "积分乐园开发中...", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onUserCenter() {// 个人中心
			mOnFm0ItemClickListener.onUserCenter();
		}
	};

	/**
	 * 点击ListView的BodyItem
	 */
	private Fragment0HeadItem.OnBodyClickListener mOnBodyClickListener = new Fragment0HeadItem.OnBodyClickListener() {
		@Override
		public void onPanicBuy(HashMap<String, Object> panicBuyMap) {// 抢购
			// GoodsDetailActivity receives a one-element list under "data_list", the same shape
			// sortProductToGoodsDetail sends.
			ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
			dataList.add(panicBuyMap);
			Intent buyIntent = new Intent(mMainActivity,
					GoodsDetailActivity.class);
			buyIntent.putExtra("data_list", dataList);
			startActivity(buyIntent);
		}

		@Override
		public void onMarket(String aSortId) {// 集鲜市场商品分区
			mOnFm0ItemClickListener.onJxFoodMarket(aSortId);
		}

		@Override
		public void onMarketMore() {// 集鲜市场更多
			mOnFm0ItemClickListener.onMarketMore();
		}
	};

	/**
	 * 请求并解析首页综合类产品列表
	 */
	private void getHttpSortProductDataList(String rows,
			String pager_index) {
		String URL = "http://shop.example/mobile.php?r=site/Feature";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		// "limit" carries the page index, not a row count.
		mRequestParams.addBodyParameter("rows", rows);
		mRequestParams.addBodyParameter("limit", pager_index);
		BufferedReader reader = null;
		// Reset before every request so the flag describes only this request; the catch blocks and
		// the empty-reply branch set it back to true.
		isLoadFailed = false;
		try {
			// sendSync blocks until the response arrives, so this method must not be called on the
			// main thread.
			ResponseStream mResponseStream = mHttpUtils.sendSync(
					HttpRequest.HttpMethod.POST, URL, mRequestParams);
			reader = new BufferedReader(new InputStreamReader(mResponseStream,
					"utf-8"));
			// Only the first line of the body is read, so the reply has to be JSON on a single
			// line.
			String result = reader.readLine();
			sortProductReplyAnalyse(result);
		} catch (HttpException e) {
			// Each I/O failure dismisses the dialog and goes through loadFailed, which sets
			// isLoadFailed so the callbacks keep the shown data and restore pager_index.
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
		// reader is still null when sendSync threw, so it is closed only if it was opened.
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sortProductReplyAnalyse(String replyStr) {
		// An empty reply counts as a failure, just like a network error.
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			loadFailed("返回数据为空");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				String statusMsg = (String) jsonObject.opt("statusMsg");
				// A non-zero status adds nothing and does not set isLoadFailed. Paging then treats
				// it as an empty page, and refresh replaces the list with the empty newData.
				if (status == 0) {
					JSONArray rJSONArray = jsonObject
							.optJSONArray("root");
					// Each "root" entry becomes one list row: a map holding sort_name, sort_id and
					// a data_list of product maps.
					for (int i = 0; i < rJSONArray.length(); i++) {
						List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
						HashMap<String, Object> replyMap = new HashMap<String, Object>();
						JSONObject rJSONObject = rJSONArray.optJSONObject(i);
						String sortName = (String) rJSONObject
								.get("sort_name");
						// get() throws JSONException when a key is missing, unlike opt() above and
						// below, which returns null.
						String sortId = (String) rJSONObject.get("sort_id");
						replyMap.put("sort_name", sortName);
						replyMap.put("sort_id", sortId);
						JSONArray dJSONArray = rJSONObject
								.optJSONArray("data");
						for (int j = 0; j < dJSONArray.length(); j++) {
							JSONObject json = dJSONArray.optJSONObject(j);
							String id = (String) json.opt("id");
							String shop_id = (String) json.opt("shop_id");
							String title = (String) json.opt("title");
							String description = (String) json
									.opt("description");
							String image = (String) json.opt("image");
							String price = (String) json.opt("price");
							String cost = (String) json.opt("cost");
							// optInt falls back to 0 when the key is missing or not numeric.
							int total = json.optInt("total");
							int buycount = json.optInt("buycount");
							HashMap<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("id", id);
							dataMap.put("shop_id", shop_id);
							dataMap.put("title", title);
							dataMap.put("description", description);
							dataMap.put("image", image);
							dataMap.put("price", price);
							dataMap.put("cost", cost);
							dataMap.put("total", total);
							dataMap.put("buycount", buycount);
							dataList.add(dataMap);
						}
						replyMap.put("data_list", dataList);
						newData.add(replyMap);
					}
				}
				myDismissDialog();
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}

	/**
	 * The isShowing check lets this be called after every request, not just the first, with no
	 * effect once the dialog is gone.
	 */
	private void myDismissDialog() {
		/* 消失进度条 */
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 请求失败(在队列的工作线程上)：标记失败，并在主线程提示
	 */
	private void loadFailed(String msg) {
		isLoadFailed = true;
		// This is called from the request thread, so the toast is posted to the UI thread through
		// Utils instead of shown directly.
		Utils.toastOnUiThread(mMainActivity, msg);
	}

	/**
	 * 综合类产品适配器
	 */
	private class Fragment0LiseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts rows from oldData, never newData, so the rows still being parsed are not
			// shown.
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
			ViewHolder mViewHolder = null;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mMainActivity).inflate(
						R.layout.fragment0_list_item, null);
				// ViewUtils fills the ViewHolder fields from their @ViewInject ids, so the holder
				// is built once per inflated view and reused through the tag.
				ViewUtils.inject(mViewHolder, convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// All four slots are hidden first so that a recycled view shows no products from its
			// previous row; dataToUI shows only the slots that get data.
			mViewHolder.item01.setVisibility(View.INVISIBLE);
			mViewHolder.item02.setVisibility(View.INVISIBLE);
			mViewHolder.item03.setVisibility(View.INVISIBLE);
			mViewHolder.item04.setVisibility(View.INVISIBLE);
			HashMap<String, Object> map = oldData.get(position);
			final String sortName = (String) map.get("sort_name");// 产品分类名称
			final String sortId = (String) map.get("sort_id");// 产品分类ID
			List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>) map
					.get("data_list");
			dataToUI(mViewHolder, sortName, sortId, dataList);// 编辑UI数据
			return convertView;
		}

		private void dataToUI(ViewHolder mViewHolder, String sortName,
				final String sortId,
				final List<HashMap<String, Object>> dataList) {
			mViewHolder.sortName.setText(sortName);// 产品类标题
			// Reset on every bind so that "more" uses this row's sortId, not the sortId of the row
			// the view last showed.
			mViewHolder.sortMore.setOnClickListener(new OnClickListener() {// 产品类标题->更多
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mMainActivity,
									SearchListActivity.class);
							// The category id is sent under "brand_id", with an empty keyword and
							// pid.
							intent.putExtra("action", "Search_sort_id");
							intent.putExtra("brand_id", sortId);
							intent.putExtra("keyword", "");
							intent.putExtra("pid", "");
							startActivity(intent);
						}
					});
			/* 添加产品数据 */
			for (int i = 0; i < dataList.size(); i++) {
				final HashMap<String, Object> dataMap = dataList.get(i);
				final String id = (String) dataMap.get("id");
				String title = (String) dataMap.get("title");
				String description = (String) dataMap
						.get("description");
				String image = (String) dataMap.get("image");
				String price = (String) dataMap.get("price");
				// The server returns a path, which is appended to the host to form the image URL.
				String imageUrl = "http://shop.example" + image;
				// A new BitmapUtils is created for each product on every bind.
				BitmapUtils mBitmapUtils = new BitmapUtils(mMainActivity);
				if (i == 0) {// 添加第一个Item
					// A product with an empty id leaves its slot hidden, so a row can show gaps.
					if (TextUtils.isEmpty(id)) {
						mViewHolder.item01.setVisibility(View.INVISIBLE);
					} else {
						mViewHolder.item01.setVisibility(View.VISIBLE);
						mBitmapUtils.display(mViewHolder.itemImg01, imageUrl);
						mViewHolder.itemName01.setText(title);
						mViewHolder.itemInfo01.setText(description);
						mViewHolder.shopPrice01.setText("¥" + price);
						/* 跳转到产品详情界面 */
						mViewHolder.item01.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										sortProductToGoodsDetail(dataMap);
									}
								});
						/* 触发立即购买按钮 */
						mViewHolder.shopBuy01.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Buy-now always adds a quantity of "1".
										lijiPay(id, "1");
									}
								});
					}
				} else if (i == 1) {// 添加第二个Item
					if (TextUtils.isEmpty(id)) {
						mViewHolder.item02.setVisibility(View.INVISIBLE);
					} else {
						mViewHolder.item02.setVisibility(View.VISIBLE);
						mBitmapUtils.display(mViewHolder.itemImg02, imageUrl);
						mViewHolder.itemName02.setText(title);
						mViewHolder.itemInfo02.setText(description);
						mViewHolder.shopPrice02.setText("¥" + price);
						/* 跳转到产品详情界面 */
						mViewHolder.item02.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										sortProductToGoodsDetail(dataMap);
									}
								});
						/* 触发立即购买按钮 */
						mViewHolder.shopBuy02.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										lijiPay(id, "1");
									}
								});
					}
				} else if (i == 2) {// 添加第三个Item
					if (TextUtils.isEmpty(id)) {
						mViewHolder.item03.setVisibility(View.INVISIBLE);
					} else {
						mViewHolder.item03.setVisibility(View.VISIBLE);
						mBitmapUtils.display(mViewHolder.itemImg03, imageUrl);
						mViewHolder.itemName03.setText(title);
						mViewHolder.itemInfo03.setText(description);
						mViewHolder.shopPrice03.setText("¥" + price);
						/* 跳转到产品详情界面 */
						mViewHolder.item03.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										sortProductToGoodsDetail(dataMap);
									}
								});
						/* 触发立即购买按钮 */
						mViewHolder.shopBuy03.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										lijiPay(id, "1");
									}
								});
					}
				} else {// 添加第四个Item
					if (TextUtils.isEmpty(id)) {
						mViewHolder.item04.setVisibility(View.INVISIBLE);
					} else {
						mViewHolder.item04.setVisibility(View.VISIBLE);
						mBitmapUtils.display(mViewHolder.itemImg04, imageUrl);
						mViewHolder.itemName04.setText(title);
						mViewHolder.itemInfo04.setText(description);
						mViewHolder.shopPrice04.setText("¥" + price);
						/* 跳转到产品详情界面 */
						mViewHolder.item04.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										sortProductToGoodsDetail(dataMap);
									}
								});
						/* 触发立即购买按钮 */
						mViewHolder.shopBuy04.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										lijiPay(id, "1");
									}
								});
					}
				}
			}
		}

		/**
		 * 点击立即按钮：先判断是否登陆；未登陆跳至登陆界面。已登陆则添加产品到购物车。
		 */
		private void lijiPay(String productId, final String productBuyCount) {
			// Logged-out users are sent to the login screen and no request is made.
			if (myAccount.hasLogined) {// 判断是否登陆
				String URL = "http://shop.example/mobile.php?r=site/Addcart";
				HttpUtils mHttpUtils = new HttpUtils();
				RequestParams mRequestParams = new RequestParams();
				mRequestParams.addBodyParameter("uid", myAccount.userId);
				mRequestParams.addBodyParameter("pid", productId);
				mRequestParams.addBodyParameter("count", productBuyCount);
				// Unlike the list load, this request is asynchronous; the result arrives in the
				// callback below.
				mHttpUtils
						.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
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
										Toast.makeText(mMainActivity, msg,
												Toast.LENGTH_SHORT).show();
									}
								});
			} else {
				Intent loginIntent = new Intent(mMainActivity,
						LoginActivity.class);
				startActivity(loginIntent);
			}
		}

		/* 添加产品到购物车 */
		private void addCartReplyAnalyse(String replyStr) {
			// Dismissing here only has an effect if the first-load dialog is still showing.
			if (TextUtils.isEmpty(replyStr)) {
				myDismissDialog();
				Toast.makeText(mMainActivity, "返回数据为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(replyStr);
					int status = jsonObject.optInt("status");
					String statusMsg = (String) jsonObject.opt("statusMsg");
					// On status 0, the returned cartid is wrapped in a one-element list and the
					// order confirmation screen opens. statusMsg is shown as a toast whatever the
					// status is.
					if (status == 0) {
						JSONObject rJSONObject = jsonObject
								.optJSONObject("root");
						// If "root" is missing, rJSONObject is null and this line throws.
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

		/**
		 * 跳转到产品详情界面
		 */
		private void sortProductToGoodsDetail(
				HashMap<String, Object> dataMap) {
			// Same one-element "data_list" shape as onPanicBuy, so the detail screen is opened the
			// same way from both places.
			ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
			dataList.add(dataMap);
			Intent intent = new Intent(mMainActivity, GoodsDetailActivity.class);
			intent.putExtra("data_list", dataList);
			startActivity(intent);
		}
	}

	/**
	 * 创建一个Fragment0Item点击引发的接口
	 */
	public interface OnFm0ItemClickListener {
		public void onSearchClick();

		public void onSort();

		public void onJxFoodMarket(String aSortId);

		public void onMarketMore();

		public void onUserCenter();
	}

	/**
	 * 设置Fragment0Item点击引发的接口
	 */
	public void setOnFm0ItemClickListener(OnFm0ItemClickListener listener) {
		this.mOnFm0ItemClickListener = listener;
	}

	/**
	 * One holder per list row, with four product slots; each slot has an image, a name, info, a
	 * price, a buy button and a container view whose visibility dataToUI sets.
	 */
	class ViewHolder {
		@ViewInject(R.id.sort_name)
		private TextView sortName;
		@ViewInject(R.id.sort_more)
		private View sortMore;

		@ViewInject(R.id.item_img01)
		private ImageView itemImg01;
		@ViewInject(R.id.item_name01)
		private TextView itemName01;
		@ViewInject(R.id.item_info01)
		private TextView itemInfo01;
		@ViewInject(R.id.shop_price01)
		private TextView shopPrice01;
		@ViewInject(R.id.shop_buy01)
		private Button shopBuy01;
		@ViewInject(R.id.item01)
		private View item01;

		@ViewInject(R.id.item_img02)
		private ImageView itemImg02;
		@ViewInject(R.id.item_name02)
		private TextView itemName02;
		@ViewInject(R.id.item_info02)
		private TextView itemInfo02;
		@ViewInject(R.id.shop_price02)
		private TextView shopPrice02;
		@ViewInject(R.id.shop_buy02)
		private Button shopBuy02;
		@ViewInject(R.id.item02)
		private View item02;

		@ViewInject(R.id.item_img03)
		private ImageView itemImg03;
		@ViewInject(R.id.item_name03)
		private TextView itemName03;
		@ViewInject(R.id.item_info03)
		private TextView itemInfo03;
		@ViewInject(R.id.shop_price03)
		private TextView shopPrice03;
		@ViewInject(R.id.shop_buy03)
		private Button shopBuy03;
		@ViewInject(R.id.item03)
		private View item03;

		@ViewInject(R.id.item_img04)
		private ImageView itemImg04;
		@ViewInject(R.id.item_name04)
		private TextView itemName04;
		@ViewInject(R.id.item_info04)
		private TextView itemInfo04;
		@ViewInject(R.id.shop_price04)
		private TextView shopPrice04;
		@ViewInject(R.id.shop_buy04)
		private Button shopBuy04;
		@ViewInject(R.id.item04)
		private View item04;
	}
}
