/*
 * Shows a paged list of products for a search that the launching intent describes, reloading it
 * from one of three POST endpoints when a sort button or the search button is pressed. A refresh
 * item and a scroll item share one pair of fields: get() clears newData, sets pager_index and
 * calls the request method the action and keyword choose, then update() moves newData into
 * oldData, the list the adapter draws. Each request method reads one reply line and hands it to a
 * parser that appends rows to newData, or records a network failure in loadError. pager_index and
 * loadError carry state from get() to update(), so each get() must run before its update().
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.tools.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//搜索页面
public class SearchListActivity extends Activity {
	
	/**
	 * Page size, sent as the "rows" body parameter of every request; it is kept as a string
	 * because body parameters take strings.
	 */
	private static final String ROWS = "10";
	/**
	 * Compared against "Search_sort_id", "Search_keyword" and "Search_cuxiao" to choose the
	 * endpoint; any other value takes the promotion branch in get().
	 */
	private String actionStr;//动作
	private String pidStr;//ID
	private EditText searchKey;
	private Button backBtn,searchBtn;
	private AbPullToRefreshListView abDataList;
	private SearchListAdapter mSearchListAdapter;
	private ProgressDialog mProgressDialog;//对话框
	private View complexBtn,salesBtn,priceBtn;//综合、销量、价格
	private List<View> headViewList = new ArrayList<View>();//综合、销量、价格
	/**
	 * Filled by the parsers during get() and read by update(); it is cleared at the start of every
	 * load.
	 */
	private List<HashMap<String,Object>> newData = new ArrayList<HashMap<String,Object>>();//新一页数据
	/**
	 * The same list object the adapter draws, so it is changed in place and never replaced.
	 */
	private List<HashMap<String,Object>> oldData = new ArrayList<HashMap<String,Object>>();//当前页数据
	/**
	 * Page numbers start at 1: a refresh resets to 1 and each scroll load adds 1 before its
	 * request; a failed load puts the number back.
	 */
	private int pager_index = 1;
	private AbHttpQueue mAbHttpQueue;//搜索队列服务
	private AbHttpItem refreshAbHttpItem,pageAbHttpItem;
	/**
	 * brandId is sent under three names: "brandid", "cid" or "cateid", depending on the endpoint.
	 */
	private String keywordStr,brandId="";//关键词、分类ID
	/**
	 * Set to "1", "2" or "3" by the three header buttons and sent as "order" in every request.
	 */
	private String orderStr = "1";//排序匹配号(默认综合)
	/**
	 * Only the search button changes this, and only for the sort and promotion actions; when true,
	 * those actions search by keyword instead of listing by category or promotion.
	 */
	private boolean formSortSearch = false;//是否来自全部分类的搜索
	private View currentView;//当前选择的按钮
	/**
	 * Only the HTTP and I/O catches in the request methods set this; an empty or unparseable reply
	 * leaves it null, so update() treats that load as a page with no rows.
	 */
	private Exception loadError;//本次加载失败的原因，成功时为null
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list_layout);
		initViews();
	}
	
	//初始化
	private void initViews(){
		Intent intent = getIntent();
		actionStr = intent.getStringExtra("action");
		brandId = intent.getStringExtra("brand_id");
		keywordStr = intent.getStringExtra("keyword");
		pidStr = intent.getStringExtra("pid");
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		mProgressDialog.setCancelable(false);
		// The dialog shows before the first load; every parser path and every request failure
		// dismisses it.
		mProgressDialog.show();
		backBtn = (Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		searchKey = (EditText)findViewById(R.id.search_key);
		searchKey.setText(keywordStr);
		searchBtn = (Button)findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(mOnClickListener);
		abDataList = (AbPullToRefreshListView)findViewById(R.id.ab_data_list);
		complexBtn = findViewById(R.id.complex_btn);
		headViewList.add(complexBtn);
		salesBtn = findViewById(R.id.sales_btn);
		headViewList.add(salesBtn);
		priceBtn = findViewById(R.id.price_btn);
		headViewList.add(priceBtn);
		complexBtn.setOnClickListener(mOnClickListener);
		salesBtn.setOnClickListener(mOnClickListener);
		priceBtn.setOnClickListener(mOnClickListener);
		
		// A shared queue instance; both items below are handed to the list view, which queues them
		// on pull and scroll.
		mAbHttpQueue = AbHttpQueue.getInstance();
		refreshAbHttpItem = new AbHttpItem();
		pageAbHttpItem = new AbHttpItem();
		refreshAbHttpItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// The list is emptied and refilled instead of replaced, so the adapter keeps
				// seeing the same list object. A failed load keeps what the list shows.
				if(loadError == null){
					oldData.clear();
					oldData.addAll(newData);
				}else{
					Toast.makeText(SearchListActivity.this, loadError.getMessage(), Toast.LENGTH_SHORT).show();
				}
				abDataList.onRefreshComplete();
			}
			@Override
			public void get() {
				// A refresh always starts again from page 1 and drops any results not yet moved to
				// oldData; a failed one keeps the page index of the rows still shown.
				int oldIndex = pager_index;
				loadError = null;
				pager_index = 1;
				newData.clear();
				// For example, action "Search_sort_id" with an empty keyword lists the brand
				// endpoint for brandId, and the same action with a keyword uses the keyword search
				// filtered by brandId.
				if(actionStr.equals("Search_sort_id")){//从分类搜索结果列表而来
					//有关键词时按关键词搜索，否则直接使用分类id进行获取
					if(formSortSearch){
						searchProductHttp(keywordStr,orderStr,brandId);
					}else{
						getBrandDataHttp(brandId,orderStr);
					}
				}else if(actionStr.equals("Search_keyword")){//关键词搜索
					searchProductHttp(keywordStr,orderStr,brandId);
				}else{//其他级别的搜索
					//有关键词时按关键词搜索，否则获取优惠商品
					if(formSortSearch){
						searchProductHttp(keywordStr,orderStr,brandId);
					}else{
						searchCuXiaoProductHttp(pidStr,orderStr,brandId);
					}
				}
				// Request methods set loadError only after their synchronous call fails, so this
				// check sees the outcome of the load above.
				if(loadError != null){
					pager_index = oldIndex;
				}
			}
		};
		pageAbHttpItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// An empty page means there are no more results, either because the server
				// returned nothing or because the page was past total_page. A failed load
				// only says so: it reports no end, and the next refresh lets loading go on.
				if(loadError != null){
					Toast.makeText(SearchListActivity.this, loadError.getMessage(), Toast.LENGTH_SHORT).show();
				}else if(newData.size() == 0){
					abDataList.onScrollComplete(0);
				}else{
					oldData.addAll(newData);
					abDataList.onScrollComplete(1);
				}
			}
			@Override
			public void get() {
				// The page number goes up before the request, so the page sent is the next one
				// after the last page loaded; a failed load takes it back.
				loadError = null;
				pager_index ++;
				newData.clear();
				if(actionStr.equals("Search_sort_id")){//从分类搜索结果列表而来
					//有关键词时按关键词搜索，否则直接使用分类id进行获取
					if(formSortSearch){
						searchProductHttp(keywordStr,orderStr,brandId);
					}else{
						getBrandDataHttp(brandId,orderStr);
					}
				}else if(actionStr.equals("Search_keyword")){//关键词搜索
					searchProductHttp(keywordStr,orderStr,brandId);
				}else{//其他级别的搜索
					//有关键词时按关键词搜索，否则获取优惠商品
					if(formSortSearch){
						searchProductHttp(keywordStr,orderStr,brandId);
					}else{
						searchCuXiaoProductHttp(pidStr,orderStr,brandId);
					}
				}
				if(loadError != null){
					pager_index --;
				}
			}
		};
		
		// The adapter keeps a reference to oldData, which is why update() clears and refills that
		// list instead of assigning a new one.
		mSearchListAdapter = new SearchListAdapter(SearchListActivity.this, oldData);
		mSearchListAdapter.setOnSearchItemClickListener(mOnSearchItemClickListener);
		abDataList.setAdapter(mSearchListAdapter);
		abDataList.setRefreshItem(refreshAbHttpItem);
		abDataList.setScrollItem(pageAbHttpItem);
		// performClick goes through onClick: it highlights the first header, sets order "1" and
		// queues the refresh, which is the screen's first load.
		complexBtn.performClick();//模拟点击综合
	}
	
	//点击事件
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every branch, including back, falls through to the shared tail below, which queues a
			// refresh with the fields as they now stand.
			switch (v.getId()) {
			case R.id.complex_btn:
				selClickView(0);
				orderStr = "1";
				break;
			case R.id.sales_btn:
				selClickView(1);
				orderStr = "2";
				break;
			case R.id.price_btn:
				selClickView(2);
				orderStr = "3";
				break;
			case R.id.back_btn:
				SearchListActivity.this.finish();
				break;
			case R.id.search_btn:
				keywordStr = searchKey.getText().toString().trim();
				// For "Search_keyword" the flag is left as is, because that action always searches
				// by keyword; an empty box switches the other two actions back to their
				// non-keyword listing.
				if(actionStr.equals("Search_sort_id") || actionStr.equals("Search_cuxiao")){
					if(TextUtils.isEmpty(keywordStr)){
						formSortSearch = false;
					}else{
						formSortSearch = true;
					}
				}
				// Only the search button shows the dialog again; the sort buttons reload without
				// it.
				mProgressDialog.show();
				break;
			default:
				break;
			}
			// Queues the refresh item, whose get() reads orderStr and keywordStr as this click
			// just set them.
			mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);
			// Redraws from the current oldData at once, before the queued reload replaces its
			// contents.
			mSearchListAdapter.notifyDataSetChanged();
		}
	};
	
	//点击搜索内容项回调
	private SearchListAdapter.OnSearchItemClickListener mOnSearchItemClickListener = new SearchListAdapter.OnSearchItemClickListener() {
		@Override
		public void onSearchItemClick(HashMap<String, Object> map) {
			// The detail screen expects a list, so the single chosen row is wrapped in a one-item
			// list; ArrayList and HashMap are both Serializable.
			List<HashMap<String,Object>> dataList = new ArrayList<HashMap<String,Object>>();
			dataList.add(map);
			Intent intent = new Intent(SearchListActivity.this,GoodsDetailActivity.class);
			intent.putExtra("data_list", (Serializable)dataList);
			startActivity(intent);
		}
	};
	
	//选择指定View
	private void selClickView(int index){
		// Index 0, 1 and 2 follow the order in which initViews added the complex, sales and price
		// views.
		View mView = headViewList.get(index);
		if(currentView != null){
			// Resets the previous choice so that only one header is highlighted at a time; on the
			// first call there is none.
			currentView.setBackgroundResource(R.color.White);
		}
		mView.setBackgroundResource(R.drawable.pagerselector_bg_sel);
		currentView = mView;
	}
	
	//获取品牌商品信息
	private void getBrandDataHttp(String brandid,String order){
		String URL = "http://www.shop.example/mobile.php?r=site/product_brand";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("brandid", brandid);
		mRequestParams.addBodyParameter("order", order);
		mRequestParams.addBodyParameter("rows", ROWS);
		// pager_index is read when the request is built, so the callback must set it before
		// calling this method.
		mRequestParams.addBodyParameter("page", String.valueOf(pager_index));
		BufferedReader reader = null;
		try {
			// sendSync blocks until the reply arrives; the parse also runs on this same call path.
			ResponseStream mResponseStream = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, URL, mRequestParams);
			reader = new BufferedReader(
									new InputStreamReader(mResponseStream, "utf-8"));		
			// Only the first line is read, so the reply is expected to be one line of JSON; a
			// reply with no lines gives null, which the parser treats as empty.
			String result = reader.readLine();
			replyAnalyse(result);
		} catch (HttpException e) {
			loadError = e;
			myDialogDismiss();
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			loadError = e;
			myDialogDismiss();
			e.printStackTrace();
		} catch (IOException e) {
			loadError = e;
			myDialogDismiss();
			e.printStackTrace();
		}
		// Runs after success and after any caught failure, so the reader is closed whenever it was
		// opened.
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//品牌商品数据解析
	private void replyAnalyse(String replyStr){
		
		if (TextUtils.isEmpty(replyStr)) {
			myDialogDismiss();
			Utils.toastOnUiThread(SearchListActivity.this, "返回数据为空");
		}else {
			
			 try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				 if (status == 0) {// 执行成功
					 
					 JSONObject mJSONObject = jsonObject.optJSONObject("root");
					 int totalPage = mJSONObject.getInt("total_page");
					 if(pager_index>totalPage){
						 myDialogDismiss();
						 return;
					 }
					 JSONArray jsonArray =  mJSONObject.optJSONArray("data");
					 for(int i = 0;i<jsonArray.length(); i++){
						 JSONObject json = jsonArray.optJSONObject(i);
						 String idStr = (String)json.opt("id");
						 String titleStr = (String)json.opt("title");
						 String descriptionStr = (String)json.opt("description");
						 String priceStr = (String)json.opt("price");
						 String costStr = (String)json.opt("cost");
						 // optInt gives 0 when the key is missing; these counts are stored as
						 // Integer, which the adapter unboxes.
						 int totalInt = json.optInt("total");
						 int buycountInt = json.optInt("buycount");
						 String shopNameStr = (String)json.opt("shop_name");
						 String imageUrl = (String)json.opt("image");
						 HashMap<String,Object> dataMap = new HashMap<String,Object>();
						 dataMap.put("id", idStr);
						 dataMap.put("title", titleStr);
						 dataMap.put("description", descriptionStr);
						 dataMap.put("price", priceStr);
						 dataMap.put("cost", costStr);
						 dataMap.put("total", totalInt);
						 dataMap.put("buycount", buycountInt);
						 dataMap.put("shop_name", shopNameStr);
						 dataMap.put("image", imageUrl);
						 // All three parsers fill the same keys, so the adapter and the detail
						 // screen treat rows from every endpoint alike.
						 newData.add(dataMap);
					 }
				 }
				 myDialogDismiss();
			} catch (JSONException e) {
				myDialogDismiss();
				e.printStackTrace();
			}
				
		}
	}
	
	//取消对话框
	private void myDialogDismiss(){
		// The isShowing guard makes repeated calls harmless, since several paths in one load can
		// reach here.
		if(mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	//获取分类商品信息
	private void searchProductHttp(String keywords,String order,String cid){
		String URL = "http://www.shop.example/mobile.php?r=site/Search_product";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("keyword", keywords);
		mRequestParams.addBodyParameter("order", order);
		mRequestParams.addBodyParameter("cid", cid);
		mRequestParams.addBodyParameter("rows", ROWS);
		mRequestParams.addBodyParameter("page", String.valueOf(pager_index));
		BufferedReader reader = null;
		try {
			ResponseStream mResponseStream = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, URL, mRequestParams);
			reader = new BufferedReader(
									new InputStreamReader(mResponseStream, "utf-8"));		
			String result = reader.readLine();
			searchProductReplyAnalyse(result);
		} catch (HttpException e) {
			loadError = e;
			myDialogDismiss();
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			loadError = e;
			myDialogDismiss();
			e.printStackTrace();
		} catch (IOException e) {
			loadError = e;
			myDialogDismiss();
			e.printStackTrace();
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//分类商品数据解析
	private void searchProductReplyAnalyse(String replyStr){
		
		if (TextUtils.isEmpty(replyStr)) {
			myDialogDismiss();
			Utils.toastOnUiThread(SearchListActivity.this, "返回数据为空");
		}else {
			
			 try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				 if (status == 0) {// 执行成功
					 
					 JSONObject mJSONObject = jsonObject.optJSONObject("root");
					 int totalPage = mJSONObject.getInt("total_page");
					 if(pager_index>totalPage){
						 myDialogDismiss();
						 return;
					 }
					 JSONArray jsonArray =  mJSONObject.optJSONArray("data");
					 for(int i = 0;i<jsonArray.length(); i++){
						 JSONObject json = jsonArray.optJSONObject(i);
						 String idStr = (String)json.opt("id");
						 String titleStr = (String)json.opt("title");
						 String descriptionStr = (String)json.opt("description");
						 String priceStr = (String)json.opt("price");
						 String costStr = (String)json.opt("cost");
						 int totalInt = json.optInt("total");
						 int buycountInt = json.optInt("buycount");
						 String shopNameStr = (String)json.opt("shop_name");
						 String imageUrl = (String)json.opt("image");
						 HashMap<String,Object> mHashMap = new HashMap<String,Object>();
						 mHashMap.put("id", idStr);
						 mHashMap.put("title", titleStr);
						 mHashMap.put("description", descriptionStr);
						 mHashMap.put("price", priceStr);
						 mHashMap.put("cost", costStr);
						 mHashMap.put("total", totalInt);
						 mHashMap.put("buycount", buycountInt);
						 mHashMap.put("shop_name", shopNameStr);
						 mHashMap.put("image", imageUrl);
						 newData.add(mHashMap);
					 }
				 }
				 myDialogDismiss();
			} catch (JSONException e) {
				myDialogDismiss();
				e.printStackTrace();
			}
				
		}
	}
	
	//获取优惠分类商品信息
	private void searchCuXiaoProductHttp(String pid,String order,String cateid){
		String URL = "http://www.shop.example/mobile.php?r=site/Mpotion";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("pid", pid);
		mRequestParams.addBodyParameter("cateid", cateid);
		mRequestParams.addBodyParameter("order", order);
		mRequestParams.addBodyParameter("rows", ROWS);
		mRequestParams.addBodyParameter("page", String.valueOf(pager_index));
		BufferedReader reader = null;
		try {
			ResponseStream mResponseStream = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, URL, mRequestParams);
			reader = new BufferedReader(
									new InputStreamReader(mResponseStream, "utf-8"));		
			String result = reader.readLine();
			searchCuXiaoProductReplyAnalyse(result);
		} catch (HttpException e) {
			loadError = e;
			myDialogDismiss();
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			loadError = e;
			myDialogDismiss();
			e.printStackTrace();
		} catch (IOException e) {
			loadError = e;
			myDialogDismiss();
			e.printStackTrace();
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//优惠分类商品数据解析
	private void searchCuXiaoProductReplyAnalyse(String replyStr){
		
		if (TextUtils.isEmpty(replyStr)) {
			myDialogDismiss();
			Utils.toastOnUiThread(SearchListActivity.this, "返回数据为空");
		}else {
			
			 try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				 if (status == 0) {// 执行成功
					 
					 JSONObject mJSONObject = jsonObject.optJSONObject("root");
					 int totalPage = mJSONObject.getInt("total_page");
					 if(pager_index>totalPage){
						 myDialogDismiss();
						 return;
					 }
					 JSONArray jsonArray =  mJSONObject.optJSONArray("data");
					 for(int i = 0;i<jsonArray.length(); i++){
						 JSONObject json = jsonArray.optJSONObject(i);
						 String idStr = (String)json.opt("id");
						 String titleStr = (String)json.opt("title");
						 String descriptionStr = (String)json.opt("description");
						 String priceStr = (String)json.opt("price");
						 String costStr = (String)json.opt("cost");
						 int totalInt = json.optInt("total");
						 int buycountInt = json.optInt("buycount");
						 String shopNameStr = (String)json.opt("shop_name");
						 String imageUrl = (String)json.opt("image");
						 HashMap<String,Object> mHashMap = new HashMap<String,Object>();
						 mHashMap.put("id", idStr);
						 mHashMap.put("title", titleStr);
						 mHashMap.put("description", descriptionStr);
						 mHashMap.put("price", priceStr);
						 mHashMap.put("cost", costStr);
						 mHashMap.put("total", totalInt);
						 mHashMap.put("buycount", buycountInt);
						 mHashMap.put("shop_name", shopNameStr);
						 mHashMap.put("image", imageUrl);
						 newData.add(mHashMap);
					 }
				 }
				 myDialogDismiss();
			} catch (JSONException e) {
				myDialogDismiss();
				e.printStackTrace();
			}
				
		}
	}
	
}
