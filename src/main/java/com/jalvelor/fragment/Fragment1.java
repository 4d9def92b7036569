/*
 * Shows a category browser: a column of six tabs on the side and a three-column pull-to-refresh
 * grid of categories. Clicking a tab, directly or through buyASortIdPerformClick, highlights it
 * with setClickBg and calls httpRightData. httpRightData builds new refresh and paging callbacks
 * and a new adapter over oldDataR, then queues the refresh. Each callback's get step posts a page
 * request through getSortHttpData, and replyAnalyse turns the reply into rows in newDataR; the
 * matching update step then moves those rows into oldDataR, which the grid shows. onFirstShow must
 * run after onCreateView because it looks up views in layout, and it ends by opening the first
 * tab.
 */
package com.jalvelor.fragment;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.activity.MainActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.SearchListActivity;
import com.jalvelor.tools.Utils;
import com.jalvelor.views.ProportionLayout;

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

public class Fragment1 extends BaseFragment {

	// 侧边栏
	private View sortAll;
	private TextView sortAllTxt;
	private View sortMarkets;
	private TextView sortMarketsTxt;
	private View sortSpecialty;
	private TextView sortSpecialtyTxt;
	private View sortShop;
	private TextView sortShopTxt;
	private View sortNutrition;
	private TextView sortNutritionTxt;
	private View sortIntegration;
	private TextView sortIntegrationTxt;
	/**
	 * Tab views and their labels are added in onFirstShow in the same order, and setClickBg
	 * indexes both lists by tab position 0 to 5, so the order of adding must match the positions
	 * passed in mOnClickListener.
	 */
	private List<View> viewList = new ArrayList<View>();
	private List<TextView> textviewList = new ArrayList<TextView>();
	private View currentView;// 当前被选中的view
	/**
	 * Label of the highlighted tab; it is set back to black when another tab is picked.
	 */
	private TextView currentViewTxt;

	private View layout;
	/**
	 * Page size, sent as the rows parameter of every category request.
	 */
	private static final String ROWS = "10";
	private ProportionLayout fragment1AbContent;
	private ImageView fragment1AbImg;
	private AbPullToRefreshGridView rightList;// 右侧GridView

	private AbHttpQueue mAbHttpQueue;
	private AbHttpItem refreshAbHttpItemR;
	private AbHttpItem pageAbHttpItemR;

	private MainActivity mMainActivity;
	private ProgressDialog mProgressDialog;
	private Fragment1LiseRAdapter mFragment1LiseRAdapter;

	/**
	 * Rows of the latest reply; replyAnalyse fills it and the update callbacks copy it into
	 * oldDataR.
	 */
	private List<HashMap<String, Object>> newDataR = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows on screen. The adapter holds this same list, so it is only changed in place and is
	 * never reassigned.
	 */
	private List<HashMap<String, Object>> oldDataR = new ArrayList<HashMap<String, Object>>();
	/**
	 * Page to request, counted from 1: a refresh sets it to 1 and each paging step adds one, so
	 * after two scrolls the request sends page=3.
	 */
	private int pager_index = 1;

	@Override
	public void onFirstShow() {
		
		sortAllTxt = (TextView) layout.findViewById(R.id.sort_all_txt);
		textviewList.add(sortAllTxt);
		sortMarketsTxt = (TextView) layout.findViewById(R.id.sort_markets_txt);
		textviewList.add(sortMarketsTxt);
		sortSpecialtyTxt = (TextView) layout
				.findViewById(R.id.sort_specialty_txt);
		textviewList.add(sortSpecialtyTxt);
		sortShopTxt = (TextView) layout.findViewById(R.id.sort_shop_txt);
		textviewList.add(sortShopTxt);
		sortNutritionTxt = (TextView) layout
				.findViewById(R.id.sort_nutrition_txt);
		textviewList.add(sortNutritionTxt);
		sortIntegrationTxt = (TextView) layout
				.findViewById(R.id.sort_integration_txt);
		textviewList.add(sortIntegrationTxt);

		sortAll = layout.findViewById(R.id.sort_all);
		viewList.add(sortAll);
		sortMarkets = layout.findViewById(R.id.sort_markets);
		viewList.add(sortMarkets);
		sortSpecialty = layout.findViewById(R.id.sort_specialty);
		viewList.add(sortSpecialty);
		sortShop = layout.findViewById(R.id.sort_shop);
		viewList.add(sortShop);
		sortNutrition = layout.findViewById(R.id.sort_nutrition);
		viewList.add(sortNutrition);
		sortIntegration = layout.findViewById(R.id.sort_integration);
		viewList.add(sortIntegration);

		sortAll.setOnClickListener(mOnClickListener);
		sortMarkets.setOnClickListener(mOnClickListener);
		sortSpecialty.setOnClickListener(mOnClickListener);
		sortShop.setOnClickListener(mOnClickListener);
		sortNutrition.setOnClickListener(mOnClickListener);
		sortIntegration.setOnClickListener(mOnClickListener);

		fragment1AbContent = (ProportionLayout) layout
				.findViewById(R.id.fragment1_ab_content);
		fragment1AbImg = (ImageView) layout.findViewById(R.id.fragment1_ab_img);

		rightList = (AbPullToRefreshGridView) layout
				.findViewById(R.id.right_list);
		rightList.getGridView().setNumColumns(3);

		// The dialog must exist before the performClick below, because every tab click calls
		// mProgressDialog.show().
		mProgressDialog = new ProgressDialog(mMainActivity);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);

		// Opens the first tab, which loads the "all" array and shows the content block above the
		// grid.
		sortAll.performClick();
	}

	// 按分类id选中对应的分类
	public void buyASortIdPerformClick(String aSortId) {
		// Selects the tab that matches a category id: "2", "124", "129" and "138" each click one
		// tab, and any other id does nothing. A null id throws NullPointerException, and the views
		// must already be set by onFirstShow.
		if (aSortId.equals("2")) {
			sortShop.performClick();
		} else if (aSortId.equals("124")) {
			sortMarkets.performClick();
		} else if (aSortId.equals("129")) {
			sortSpecialty.performClick();
		} else if (aSortId.equals("138")) {
			sortNutrition.performClick();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case shows the loading dialog, loads the grid for its key and highlights its
			// position; getSortHttpData or replyAnalyse closes the dialog later.
			switch (v.getId()) {
			case R.id.sort_all:
				mProgressDialog.show();
				httpRightData("all");
				setClickBg(0);
				break;
			case R.id.sort_markets:
				mProgressDialog.show();
				httpRightData("124");
				setClickBg(1);
				break;
			case R.id.sort_specialty:
				mProgressDialog.show();
				httpRightData("129");
				setClickBg(2);
				break;
			case R.id.sort_shop:
				mProgressDialog.show();
				httpRightData("2");
				setClickBg(3);
				break;
			case R.id.sort_nutrition:
				mProgressDialog.show();
				httpRightData("138");
				setClickBg(4);
				break;
			case R.id.sort_integration:
				mProgressDialog.show();
				// An empty key makes replyAnalyse return one placeholder row on page 1 without
				// parsing the reply.
				httpRightData("");
				setClickBg(5);
				break;

			default:
				break;
			}
		}
	};

	private Fragment1LiseRAdapter.OnDataRItemClickListener mOnDataRItemClickListener = new Fragment1LiseRAdapter.OnDataRItemClickListener() {

		@Override
		public void OnDataRItemClick(String brandId) {

			// Opens the search list for the tapped category under action "Search_sort_id", passing
			// the row id as brand_id with an empty keyword and pid.
			Intent mIntent = new Intent(mMainActivity, SearchListActivity.class);
			mIntent.putExtra("action", "Search_sort_id");
			mIntent.putExtra("brand_id", brandId);
			mIntent.putExtra("keyword", "");
			mIntent.putExtra("pid", "");
			startActivity(mIntent);

		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment1_layout, null);
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires MainActivity as host; any other host throws ClassCastException here.
		mMainActivity = (MainActivity) getActivity();
	}

	/**
	 * Moves the highlight to the tab at position. The previous tab gets a transparent background
	 * and black text, and the new one a white background and TitleColor text. Clicking the tab
	 * that is already highlighted leaves it highlighted, because it is reset before it is set
	 * again.
	 */
	private void setClickBg(int position) {
		View mView = viewList.get(position);
		if (currentView != null) {
			currentView.setBackgroundResource(R.drawable.transparent);
		}
		mView.setBackgroundResource(R.color.White);
		currentView = mView;
		TextView mTextView = textviewList.get(position);
		Resources resource = this.getContext().getResources();
		ColorStateList cslBlack = resource.getColorStateList(R.color.Black);// 黑色
		ColorStateList cslTitleColor = resource
				.getColorStateList(R.color.TitleColor);// 本身的颜色

		if (currentViewTxt != null && cslBlack != null) {
			currentViewTxt.setTextColor(cslBlack);
		}
		if (cslTitleColor != null) {
			mTextView.setTextColor(cslTitleColor);
		}
		currentViewTxt = mTextView;

		// The content block above the grid shows only on the first tab, position 0.
		if (position == 0) {
			fragment1AbContent.setVisibility(View.VISIBLE);
		} else {
			fragment1AbContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on every tab switch and rebuilds the grid wiring for sortKey: new refresh and paging
	 * items and a new adapter, all sharing oldDataR and newDataR.
	 */
	private void httpRightData(final String sortKey) {
		mAbHttpQueue = AbHttpQueue.getInstance();
		refreshAbHttpItemR = new AbHttpItem();
		pageAbHttpItemR = new AbHttpItem();

		refreshAbHttpItemR.callback = new AbHttpCallback() {

			@Override
			public void update() {
				// Replaces the rows on screen with the newly loaded first page; an empty result
				// empties the grid.
				oldDataR.clear();
				oldDataR.addAll(newDataR);
				// 在你处理完数据后,一定调用onRefreshComplete函数
				rightList.onRefreshComplete();
			}

			@Override
			public void get() {
				// 异步处理后台数据下载
				pager_index = 1;
				// newDataR is emptied before the fetch, so a failed request leaves nothing for
				// update to copy.
				newDataR.clear();
				getSortHttpData(sortKey);
			}
		};

		pageAbHttpItemR.callback = new AbHttpCallback() {

			@Override
			public void update() {
				// An empty page tells the grid there is no more data. It comes from a failed
				// request, a non-zero status, or the placeholder tab past page 1. Otherwise the
				// page is appended to the rows on screen.
				if (newDataR.size() == 0) {
					// 参数0是没有数据,如果有数据为1
					rightList.onScrollComplete(0);
				} else {
					oldDataR.addAll(newDataR);
					// 参数1是有数据,如果没有数据为0
					rightList.onScrollComplete(1);
				}
			}

			@Override
			public void get() {
				// Example: after a refresh pager_index is 1, so the first scroll requests page 2.
				pager_index = pager_index + 1;
				newDataR.clear();
				getSortHttpData(sortKey);
			}
		};

		// The adapter reads oldDataR directly, so rows appear once update fills the list and the
		// grid redraws.
		mFragment1LiseRAdapter = new Fragment1LiseRAdapter(mMainActivity,
				oldDataR);
		mFragment1LiseRAdapter
				.setOnDataRItemClickListener(mOnDataRItemClickListener);

		// 绑定数据
		rightList.setAdapter(mFragment1LiseRAdapter);
		// 设置处理类
		rightList.setRefreshItem(refreshAbHttpItemR);
		rightList.setScrollItem(pageAbHttpItemR);

		mAbHttpQueue.downloadBeforeClean(refreshAbHttpItemR);
	}

	/**
	 * Blocks on a synchronous POST carrying rows and page, for example rows=10 and page=1 on a
	 * refresh. sortKey is not sent; it only selects which array of the reply is used.
	 */
	private void getSortHttpData(final String sortKey) {
		String URL = "http://www.shop.example/mobile.php?r=site/Category_alls";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("rows", ROWS);
		mRequestParams.addBodyParameter("page", String.valueOf(pager_index));
		ResponseStream mResponseStream = null;
		BufferedReader reader = null;
		try {
			mResponseStream = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, URL,
					mRequestParams);
			reader = new BufferedReader(new InputStreamReader(mResponseStream,
					"utf-8"));
			// Only the first line of the reply is read, so the JSON is expected on one line; an
			// empty body gives null, which replyAnalyse treats as empty.
			String result = reader.readLine();
			replyAnalyse(result, sortKey);
		} catch (HttpException e) {
			// On a failure replyAnalyse is skipped and newDataR stays as get left it, empty, so
			// this handler only closes the dialog.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			e.printStackTrace();
		}
		// The reader is closed after both the success path and the failure paths.
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds newDataR from one reply and closes the loading dialog in each branch.
	 */
	private void replyAnalyse(String replyStr, String sortKey) {
		newDataR.clear();
		// An empty or null reply shows a toast and adds no rows.
		if (TextUtils.isEmpty(replyStr)) {
			// 访问成功但是服务器返回空
			Utils.toastOnUiThread(mMainActivity, "返回数据为空");
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} else {
			if (TextUtils.isEmpty(sortKey)) {
				// 在返回空的分类中添加
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("id", "");
				dataMap.put("name", "暂无数据");
				dataMap.put("image", "");
				// Only page 1 gets the placeholder, so a later scroll sees an empty page and stops
				// paging.
				if (pager_index == 1) newDataR.add(dataMap);

				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} else {
				// 在返回正常的商品分类中添加
				try {
					JSONObject jsonObject = new JSONObject(replyStr);
					// optInt gives 0 when status is missing, so a reply without it is parsed as a
					// success; any other status leaves newDataR empty.
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject mJSONObject = jsonObject
								.getJSONObject("root");
						// The array is looked up under the tab's key, for example "all" or "124".
						// A reply lacking the root object or that key goes to the JSONException handler.
						JSONArray jsonArray = mJSONObject.getJSONArray(sortKey);

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.optJSONObject(i);
							// Each row keeps id, name and image as Strings; opt returns null for a
							// missing key, so that value is stored as null.
							String id = (String) json.opt("id");
							String name = (String) json.opt("name");
							String image = (String) json.opt("image");

							HashMap<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("id", id);
							dataMap.put("name", name);
							dataMap.put("image", image);
							newDataR.add(dataMap);
						}
					}
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (JSONException e) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					e.printStackTrace();
				}
			}
		}
	}
}
