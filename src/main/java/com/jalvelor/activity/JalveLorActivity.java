/*
 * Builds a shop landing screen from a single server request and routes taps to detail, search,
 * login and order screens. On creation it shows a non-cancelable progress dialog, binds a fixed
 * set of card and tile views, sizes the cards to half the usable screen width, and then posts the
 * mall-data request. The JSON reply becomes three lists of maps (timed offers, hot items,
 * categories) plus three ids kept in fields, and each list is copied into its own fixed view
 * slots. Tapping a card opens the detail screen with that single map. Tapping a buy button either
 * opens login or posts an add-to-cart request, and a successful reply opens order confirmation.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;
import com.jalvelor.tools.ChangeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalveLorActivity extends Activity{
	
	private ImageView head_img;
	
	/**
	 * Shown in initViews and closed only through myDismissDialog; it covers the screen until the
	 * mall-data reply is handled.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Used here only for dip2px when sizing the cards.
	 */
	private ChangeType mChangeType;
	/**
	 * Shared account object taken from the application; lijiPay reads its login flag and user id
	 * when a buy button is clicked, not when the screen opens.
	 */
	private MyAccount myAccount;
	
	/**
	 * The views below are fixed slots: two timed-offer cards, two hot cards plus a third end card,
	 * and six category tiles. Each is looked up once in initViews and later filled by the matching
	 * DataToUI method.
	 */
	private Button backBtn;
	private TextView xcJsBuy;
	private View xcJsMore;
	private LinearLayout xcJsItem01;
	private ImageView xcJsImg01;
	private TextView xcJsName01;
	private TextView xcJsInfo01;
	private TextView xcJsShopPrice01;
	private Button xcJsShopBuy01;
	private LinearLayout xcJsItem02;
	private ImageView xcJsImg02;
	private TextView xcJsName02;
	private TextView xcJsInfo02;
	private TextView xcJsShopPrice02;
	private Button xcJsShopBuy02;
	private TextView xcHotArea;
	private View xcHotMore;
	private LinearLayout xcHotItem01;
	private ImageView xcHotImg01;
	private TextView xcHotName01;
	private TextView xcHotInfo01;
	private TextView xcHotShopPrice01;
	private Button xcHotShopBuy01;
	private LinearLayout xcHotItem02;
	private ImageView xcHotImg02;
	private TextView xcHotName02;
	private TextView xcHotInfo02;
	private TextView xcHotShopPrice02;
	private Button xcHotShopBuy02;
	private LinearLayout jalveLorSortContent;
	private View jalveLorSort01;
	private View jalveLorSort02;
	private View jalveLorSort03;
	private View jalveLorSort04;
	private View jalveLorSort05;
	private View jalveLorSort06;
	private TextView jalveLorSort01Txt;
	private TextView jalveLorSort02Txt;
	private TextView jalveLorSort03Txt;
	private TextView jalveLorSort04Txt;
	private TextView jalveLorSort05Txt;
	private TextView jalveLorSort06Txt;
	private LinearLayout xcHotEndItem;
	private ImageView xcHotEndImg;
	private TextView xcHotEndName;
	private TextView xcHotEndInfo;
	private TextView xcHotEndPrice;
	private Button xcHotEndBuy;
	
	// 限时礼品定义
	private List<HashMap<String, Object>> xianshiBuyList = new ArrayList<HashMap<String,Object>>();
	// 热销新品定义
	private List<HashMap<String, Object>> hotList = new ArrayList<HashMap<String,Object>>();
	// 商品分类定义
	private List<HashMap<String, Object>> caterList = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * These ids are filled from the reply's root object and read only by the two more handlers in
	 * mOnClickListener. They stay 0 until a reply with status 0 is parsed, and optInt also gives 0
	 * when a key is missing.
	 */
	private int cidInt;
	private int freshidInt; // 新品上架
	private int hotidInt; // 热销推荐
	
	/**
	 * setContentView must run before initViews, because every findViewById there resolves against
	 * this layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xc_shop_layout);
		// 初始化
		initViews();
	}
	/**
	 * 初始化
	 */
	private void initViews() {
		mProgressDialog = new ProgressDialog(JalveLorActivity.this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		// Not cancelable, so the user cannot close it; it stays up until a reply, an error or a
		// failure reaches myDismissDialog.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		
		// 获取MyApplication里面的MyAccount对象
		MyApplication mMyApplication = (MyApplication) JalveLorActivity.this.getApplication();
		myAccount = mMyApplication.getMyAccount(); 
		
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		
		head_img = (ImageView) findViewById(R.id.head_img);
		xcJsBuy = (TextView) findViewById(R.id.xc_js_buy);
		xcJsMore = findViewById(R.id.xc_js_more);
		xcJsMore.setOnClickListener(mOnClickListener);
		xcJsItem01 = (LinearLayout) findViewById(R.id.xc_js_item01);
		// Each card starts GONE and becomes VISIBLE only when its list entry has a non-empty id,
		// so a missing or short list leaves it hidden.
		xcJsItem01.setVisibility(View.GONE);
		xcJsImg01 = (ImageView) findViewById(R.id.xc_js_img01);
		xcJsName01 = (TextView) findViewById(R.id.xc_js_name01);
		xcJsInfo01 = (TextView) findViewById(R.id.xc_js_info01);
		xcJsShopPrice01 = (TextView) findViewById(R.id.xc_js_shop_price01);
		xcJsShopBuy01 = (Button) findViewById(R.id.xc_js_shop_buy01);
		xcJsItem02 = (LinearLayout) findViewById(R.id.xc_js_item02);
		xcJsItem02.setVisibility(View.GONE);
		xcJsImg02 = (ImageView) findViewById(R.id.xc_js_img02);
		xcJsName02 = (TextView) findViewById(R.id.xc_js_name02);
		xcJsInfo02 = (TextView) findViewById(R.id.xc_js_info02);
		xcJsShopPrice02 = (TextView) findViewById(R.id.xc_js_shop_price02);
		xcJsShopBuy02 = (Button) findViewById(R.id.xc_js_shop_buy02);
		xcHotArea = (TextView) findViewById(R.id.xc_hot_area);
		xcHotMore = findViewById(R.id.xc_hot_more);
		xcHotMore.setOnClickListener(mOnClickListener);
		xcHotItem01 = (LinearLayout) findViewById(R.id.xc_hot_item01);
		xcHotItem01.setVisibility(View.GONE);
		xcHotImg01 = (ImageView) findViewById(R.id.xc_hot_img01);
		xcHotName01 = (TextView) findViewById(R.id.xc_hot_name01);
		xcHotInfo01 = (TextView) findViewById(R.id.xc_hot_info01);
		xcHotShopPrice01 = (TextView) findViewById(R.id.xc_hot_shop_price01);
		xcHotShopBuy01 = (Button) findViewById(R.id.xc_hot_shop_buy01);
		xcHotItem02 = (LinearLayout) findViewById(R.id.xc_hot_item02);
		xcHotItem02.setVisibility(View.GONE);
		xcHotImg02 = (ImageView) findViewById(R.id.xc_hot_img02);
		xcHotName02 = (TextView) findViewById(R.id.xc_hot_name02);
		xcHotInfo02 = (TextView) findViewById(R.id.xc_hot_info02);
		xcHotShopPrice02 = (TextView) findViewById(R.id.xc_hot_shop_price02);
		xcHotShopBuy02 = (Button) findViewById(R.id.xc_hot_shop_buy02);
		jalveLorSortContent = (LinearLayout) findViewById(R.id.xc_shop_sort_content);
		// The category container stays GONE until caterDataToUI receives at least one category.
		jalveLorSortContent.setVisibility(View.GONE);
		jalveLorSort01 = findViewById(R.id.xc_shop_sort01);
		jalveLorSort02 = findViewById(R.id.xc_shop_sort02);
		jalveLorSort03 = findViewById(R.id.xc_shop_sort03);
		jalveLorSort04 = findViewById(R.id.xc_shop_sort04);
		jalveLorSort05 = findViewById(R.id.xc_shop_sort05);
		jalveLorSort06 = findViewById(R.id.xc_shop_sort06);
		// INVISIBLE, unlike GONE, keeps each tile's space, so unused tiles leave gaps in the grid
		// rather than shifting the others.
		jalveLorSort01.setVisibility(View.INVISIBLE);
		jalveLorSort02.setVisibility(View.INVISIBLE);
		jalveLorSort03.setVisibility(View.INVISIBLE);
		jalveLorSort04.setVisibility(View.INVISIBLE);
		jalveLorSort05.setVisibility(View.INVISIBLE);
		jalveLorSort06.setVisibility(View.INVISIBLE);
		jalveLorSort01Txt = (TextView) findViewById(R.id.xc_shop_sort01_txt);
		jalveLorSort02Txt = (TextView) findViewById(R.id.xc_shop_sort02_txt);
		jalveLorSort03Txt = (TextView) findViewById(R.id.xc_shop_sort03_txt);
		jalveLorSort04Txt = (TextView) findViewById(R.id.xc_shop_sort04_txt);
		jalveLorSort05Txt = (TextView) findViewById(R.id.xc_shop_sort05_txt);
		jalveLorSort06Txt = (TextView) findViewById(R.id.xc_shop_sort06_txt);
		xcHotEndItem = (LinearLayout) findViewById(R.id.xc_hot_end_item);
		xcHotEndItem.setVisibility(View.GONE);
		xcHotEndImg = (ImageView) findViewById(R.id.xc_hot_end_img);
		xcHotEndName = (TextView) findViewById(R.id.xc_hot_end_name);
		xcHotEndInfo = (TextView) findViewById(R.id.xc_hot_end_info);
		xcHotEndPrice = (TextView) findViewById(R.id.xc_hot_end_price);
		xcHotEndBuy = (Button) findViewById(R.id.xc_hot_end_buy);
		
		// 自定义Class转换类
		mChangeType = new ChangeType(JalveLorActivity.this);
		
		// Space reserved around the two cards in a row, converted from 25 dp to pixels before it
		// is subtracted from the screen width.
		int delwidth = mChangeType.dip2px(25); // 变为整型，除去LinearLayout宽度
		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		DisplayMetrics outMetrics = new DisplayMetrics(); //创建了一张白纸  
		wManager.getDefaultDisplay().getMetrics(outMetrics); //给白纸设置宽高  
		// Full display width in pixels, the base for every card width set below.
		int widthSys = outMetrics.widthPixels;
		
		// 限时
		ViewGroup.LayoutParams lp01 = xcJsItem01.getLayoutParams();
		// Each card takes half of what remains after the margin. For example, with widthSys 1080
		// and delwidth 75, the width is (1080 - 75) / 2 = 502 after integer division.
		lp01.width = (widthSys-delwidth)/2;
		xcJsItem01.setLayoutParams(lp01);

		ViewGroup.LayoutParams lp02 = xcJsItem02.getLayoutParams();
		lp02.width = (widthSys-delwidth)/2;
		xcJsItem02.setLayoutParams(lp02);
		
		// 热销
		ViewGroup.LayoutParams lp03 = xcHotItem01.getLayoutParams();
		lp03.width = (widthSys-delwidth)/2;
		xcHotItem01.setLayoutParams(lp03);
		
		ViewGroup.LayoutParams lp04 = xcHotItem02.getLayoutParams();
		lp04.width = (widthSys-delwidth)/2;
		xcHotItem02.setLayoutParams(lp04);
		
		ViewGroup.LayoutParams lpEnd = xcHotEndItem.getLayoutParams();
		lpEnd.width = (widthSys-delwidth)/2;
		xcHotEndItem.setLayoutParams(lpEnd);
		
		// 商品分类
		ViewGroup.LayoutParams freshLpSortContent = jalveLorSortContent.getLayoutParams();
		freshLpSortContent.width = ((widthSys-delwidth)/2);
		// The height is a raw 522 pixels and is not passed through dip2px, unlike the margin.
		freshLpSortContent.height = 522;
		jalveLorSortContent.setLayoutParams(freshLpSortContent);
		
		// The request starts last, so every view and the dialog already exist when its callback
		// touches them.
		getHttpData();
	}
	
	/**
	 * HTTP请求数据
	 */
	private void getHttpData() {
		// 地址
		String URL = "http://www.shop.example/mobile.php?r=site/Mall";
		
		HttpUtils mHttpUtils = new HttpUtils();
		// POST with no body parameters; the reply text goes to replyAnalyse, and a failure closes
		// the dialog and shows the library's message.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 返回JSON字符串
				String replyStr = responseInfo.result;
				replyAnalyse(replyStr);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				myDismissDialog();
				Toast.makeText(JalveLorActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * 解析HTTP返回数据
	 * @param replyStr
	 */
	private void replyAnalyse(String replyStr) {
		// A null or empty body closes the dialog with a toast, and no lists or ids change.
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Toast.makeText(JalveLorActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
			
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// optInt returns 0 when status is absent, so a reply without that key takes the
				// success branch.
				int status = jsonObject.optInt("status");
				// With a non-zero status nothing is parsed and no message is shown; only the
				// dismissal after this block runs.
				if (status == 0) {
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					cidInt = rJSONObject.optInt("cid");
					freshidInt = rJSONObject.optInt("freshid");
					hotidInt = rJSONObject.optInt("hotid");
					
					// pbuys 限时礼品
					JSONArray tJSONArray = rJSONObject.optJSONArray("pbuy");
					// Each offer element becomes one map. total and buycount go through
					// Integer.valueOf, so a value such as "" or "12a" throws
					// NumberFormatException, which the catch below handles, and later lists and
					// all UI updates are then skipped.
					for (int i = 0; i < tJSONArray.length(); i++) {
						JSONObject json = tJSONArray.optJSONObject(i);
						String id = json.optString("id");
						String shop_id = json.optString("shop_id");
						String title = json.optString("title");
						String description = json.optString("description");
						String image = json.optString("image");
						String price = json.optString("price");
						String cost = json.optString("cost");
						String total = json.optString("total");
						String buycount = json.optString("buycount");
						
						// 限时
						HashMap<String, Object> xianshiMap = new HashMap<String, Object>();
						xianshiMap.put("id", id);
						xianshiMap.put("shop_id", shop_id);
						xianshiMap.put("title", title);
						xianshiMap.put("description", description);
						xianshiMap.put("image", image);
						xianshiMap.put("price", price);
						xianshiMap.put("cost", cost);
						xianshiMap.put("total", Integer.valueOf(total));
						xianshiMap.put("buycount", Integer.valueOf(buycount));
						// Appends to the field list; this method does not clear it first.
						xianshiBuyList.add(xianshiMap);
					}
					
					// hots 热销新品
					JSONArray hJSONArray = rJSONObject.optJSONArray("hot");
					for (int i = 0; i < hJSONArray.length(); i++) {
						JSONObject json = hJSONArray.optJSONObject(i);
						String id = json.optString("id");
						String shop_id = json.optString("shop_id");
						String title = json.optString("title");
						String description = json.optString("description");
						String image = json.optString("image");
						String price = json.optString("price");
						String cost = json.optString("cost");
						String total = json.optString("total");
						String buycount = json.optString("buycount");
						
						// 热销
						HashMap<String, Object> hotgMap = new HashMap<String, Object>();
						hotgMap.put("id", id);
						hotgMap.put("shop_id", shop_id);
						hotgMap.put("title", title);
						hotgMap.put("description", description);
						hotgMap.put("image", image);
						hotgMap.put("price", price);
						hotgMap.put("cost", cost);
						hotgMap.put("total", Integer.valueOf(total));
						hotgMap.put("buycount", Integer.valueOf(buycount));
						hotList.add(hotgMap);
					}
					
					// caters 商品分类
					JSONArray cJSONArray = rJSONObject.optJSONArray("cater");
					// Category entries keep every value as a string; only id and stitle are read
					// later.
					for (int i = 0; i < cJSONArray.length(); i++) {
						JSONObject json = cJSONArray.optJSONObject(i);
						String id = json.optString("id");
						String name = json.optString("name");
						String image = json.optString("image");
						String parentId = json.optString("parentId");
						String stitle = json.optString("stitle");
						
						HashMap<String, Object> caterMap = new HashMap<String, Object>();
						caterMap.put("id", id);
						caterMap.put("name", name);
						caterMap.put("image", image);
						caterMap.put("parentId", parentId);
						caterMap.put("stitle", stitle);
						caterList.add(caterMap);
					}
					
					// 更新UI
					todayDataToUI(xianshiBuyList);
					// 更新UI
					hotDataToUI(hotList);
					// 更新UI
					caterDataToUI(caterList);
					
				}
				// Reached for both success and non-zero status. The three UI updates just above
				// run only when all three arrays were parsed without throwing.
				myDismissDialog();
				
			} catch (JSONException | NumberFormatException e) {
				// Either a malformed JSON body or a non-numeric count ends up here; the dialog is
				// closed and the error is only logged.
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}
	/**
	 * 关闭 ProgressDialog
	 */
	private void myDismissDialog() {
		// The isShowing guard lets several paths call this without harm, including cart replies
		// that arrive after the dialog is already gone.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * 限时数据刷新UI
	 * @param mTodayList
	 */
	private void todayDataToUI(List<HashMap<String, Object>> mTodayList) {
		// Index 0 fills the first card, and every later index fills the second. With three offers,
		// the third overwrites what the second wrote, so the second card shows the last entry.
		for (int i = 0; i < mTodayList.size(); i++) {
			final HashMap<String, Object> todayMap = mTodayList.get(i);
			// id, title and the map are final because the click listeners below capture them.
			final String id = (String) todayMap.get("id");
			final String title = (String) todayMap.get("title");
			String description = (String) todayMap.get("description");
			String image = (String) todayMap.get("image");
			String price = (String) todayMap.get("price");
			// The image value is appended directly after the fixed host prefix to form the address
			// passed to BitmapUtils.
			String imageUrl = "http://www.shop.example" + image;
			
			if (i == 0) {
				// An empty id hides the card, and its old listeners are left in place.
				if (TextUtils.isEmpty(id)) {
					xcJsItem01.setVisibility(View.GONE);
				} else {
					xcJsItem01.setVisibility(View.VISIBLE);
					
					xcJsName01.setText(title);
					xcJsInfo01.setText(description);
					xcJsShopPrice01.setText("¥"+price);
					
					// 加载图片
					BitmapUtils mBitmapUtils = new BitmapUtils(JalveLorActivity.this);
					mBitmapUtils.display(xcJsImg01, imageUrl);
					
					// Setting a listener replaces any earlier one, so after an overwrite the card
					// opens the last map written to it.
					xcJsItem01.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 跳转到商品详情
							sortProductToGoodsDetail(todayMap);
						}
					});
					
					xcJsShopBuy01.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 如果立即购买，默认数量为1个
							String productBuyCount = "1";
							lijiPay(id, productBuyCount);
						}
					});
					
				}
			} else {
				if (TextUtils.isEmpty(id)) {
					xcJsItem02.setVisibility(View.GONE);
				} else {
					xcJsItem02.setVisibility(View.VISIBLE);
					
					xcJsName02.setText(title);
					xcJsInfo02.setText(description);
					xcJsShopPrice02.setText("¥"+price);
					
					// 加载图片
					BitmapUtils mBitmapUtils = new BitmapUtils(JalveLorActivity.this);
					mBitmapUtils.display(xcJsImg02, imageUrl);
					
					xcJsItem02.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						// 跳转到商品详情
						sortProductToGoodsDetail(todayMap);
					}
					});
					
					xcJsShopBuy02.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						// 如果立即购买，默认数量为1个
						String productBuyCount = "1";
						lijiPay(id, productBuyCount);
					}
					});
				}
			}
		}
	}
	
	/**
	 * 热销数据刷新UI
	 */
	private void hotDataToUI(List<HashMap<String, Object>> mHotList) {
		// Index 0 fills the first hot card and index 1 the second. Index 2 and beyond all fill the
		// end card, so with four items the end card shows the fourth.
		for (int i = 0; i < mHotList.size(); i++) {
			final HashMap<String, Object> hotMap = mHotList.get(i);
			final String id = (String) hotMap.get("id");
			String title = (String) hotMap.get("title");
			String description = (String) hotMap.get("description");
			String image = (String) hotMap.get("image");
			String price = (String) hotMap.get("price");
			String imageUrl = "http://www.shop.example" + image;
			
			if (i == 0) {
				if (TextUtils.isEmpty(id)) {
					xcHotItem01.setVisibility(View.GONE);
				} else {
					xcHotItem01.setVisibility(View.VISIBLE);
					
					xcHotName01.setText(title);
					xcHotInfo01.setText(description);
					xcHotShopPrice01.setText("¥"+price);
					
					// 加载图片
					BitmapUtils mBitmapUtils = new BitmapUtils(JalveLorActivity.this);
					mBitmapUtils.display(xcHotImg01, imageUrl);
					
					xcHotItem01.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 跳转到商品详情
							// 单个数据
							sortProductToGoodsDetail(hotMap);
						}
					});
					
					xcHotShopBuy01.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String productBuyCount = "1";
							lijiPay(id, productBuyCount);
						}
					});
				}
			} else if (i == 1) {
				if (TextUtils.isEmpty(id)) {
					xcHotItem02.setVisibility(View.GONE);
				} else {
					xcHotItem02.setVisibility(View.VISIBLE);
					
					xcHotName02.setText(title);
					xcHotInfo02.setText(description);
					xcHotShopPrice02.setText("¥"+price);
					
					// 加载图片
					BitmapUtils mBitmapUtils = new BitmapUtils(JalveLorActivity.this);
					mBitmapUtils.display(xcHotImg02, imageUrl);
					
					xcHotItem02.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 跳转到商品详情
							// 单个数据
							sortProductToGoodsDetail(hotMap);
						}
					});
					
					xcHotShopBuy02.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String productBuyCount = "1";
							lijiPay(id, productBuyCount);
						}
					});
				}
			} else {
				if (TextUtils.isEmpty(id)) {
					xcHotEndItem.setVisibility(View.GONE);
				} else {
					xcHotEndItem.setVisibility(View.VISIBLE);
					
					xcHotEndName.setText(title);
					xcHotEndInfo.setText(description);
					xcHotEndPrice.setText("¥"+price);
					
					// 加载图片
					BitmapUtils mBitmapUtils = new BitmapUtils(JalveLorActivity.this);
					mBitmapUtils.display(xcHotEndImg, imageUrl);
					
					xcHotEndItem.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 跳转到商品详情
							// 单个数据
							sortProductToGoodsDetail(hotMap);
						}
					});
					
					xcHotEndBuy.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String productBuyCount = "1";
							lijiPay(id, productBuyCount);
						}
					});
				}
			}
		}
	}
	
	/**
	 * 商品分类刷新UI
	 * @param caterList
	 */
	private void caterDataToUI(List<HashMap<String, Object>> caterList) {
		// The container is shown whenever the list is non-empty, even if some entries have empty
		// ids and leave their tiles invisible.
		if (caterList.size() == 0) {
			jalveLorSortContent.setVisibility(View.GONE);
		} else {
			jalveLorSortContent.setVisibility(View.VISIBLE);
		}
		// Indices 0 to 4 map to tiles one to five, and every index from 5 on writes to tile six,
		// so the last entry wins there.
		for (int i = 0; i < caterList.size(); i++) {
			HashMap<String, Object> caterMap = caterList.get(i);
			final String id = (String) caterMap.get("id");
			String stitle = (String) caterMap.get("stitle");

			if (i == 0) {
				if (TextUtils.isEmpty(id)) {
					jalveLorSort01.setVisibility(View.INVISIBLE);
				} else {
					jalveLorSort01.setVisibility(View.VISIBLE);
					jalveLorSort01Txt.setText(stitle);
					
					jalveLorSort01.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The category id is passed in the brand_id slot with action
							// "Search_sort_id", with an empty keyword and pid.
							jalveLorToSearchList("Search_sort_id", id, "", "");
						}
					});
				}
			} else if (i == 1) {
				if (TextUtils.isEmpty(id)) {
					jalveLorSort02.setVisibility(View.INVISIBLE);
				} else {
					jalveLorSort02.setVisibility(View.VISIBLE);
					jalveLorSort02Txt.setText(stitle);
					
					jalveLorSort02.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							jalveLorToSearchList("Search_sort_id", id, "", "");
						}
					});
				}
			} else if (i == 2) {
				if (TextUtils.isEmpty(id)) {
					jalveLorSort03.setVisibility(View.INVISIBLE);
				} else {
					jalveLorSort03.setVisibility(View.VISIBLE);
					jalveLorSort03Txt.setText(stitle);
					
					jalveLorSort03.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							jalveLorToSearchList("Search_sort_id", id, "", "");
						}
					});
				}
			} else if (i == 3) {
				if (TextUtils.isEmpty(id)) {
					jalveLorSort04.setVisibility(View.INVISIBLE);
				} else {
					jalveLorSort04.setVisibility(View.VISIBLE);
					jalveLorSort04Txt.setText(stitle);
					
					jalveLorSort04.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							jalveLorToSearchList("Search_sort_id", id, "", "");
						}
					});
				}
			} else if (i == 4) {
				if (TextUtils.isEmpty(id)) {
					jalveLorSort05.setVisibility(View.INVISIBLE);
				} else {
					jalveLorSort05.setVisibility(View.VISIBLE);
					jalveLorSort05Txt.setText(stitle);
					
					jalveLorSort05.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							jalveLorToSearchList("Search_sort_id", id, "", "");
						}
					});
				}
			} else {
				if (TextUtils.isEmpty(id)) {
					jalveLorSort06.setVisibility(View.INVISIBLE);
				} else {
					jalveLorSort06.setVisibility(View.VISIBLE);
					jalveLorSort06Txt.setText(stitle);
					
					jalveLorSort06.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							jalveLorToSearchList("Search_sort_id", id, "", "");
						}
					});
				}
			}
		}
	}
	
	/**
	 * 商品跳转到商品详情 
	 * @param dataMap 
	 */
	private void sortProductToGoodsDetail(HashMap<String, Object> dataMap) {
		// Wraps the single map in a one-element ArrayList. Both ArrayList and HashMap are
		// Serializable, so the list goes through the Serializable overload of putExtra under
		// "data_list".
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String,Object>>();
		dataList.add(dataMap);
		
		Intent intent = new Intent(JalveLorActivity.this, GoodsDetailActivity.class);
		intent.putExtra("data_list", dataList);
		startActivity(intent);
	}
	
	/**
	 * 立即购买
	 */
	private void lijiPay(String productId, String productBuyCount) {
		// When not logged in, this only opens the login screen; the purchase is not resumed
		// afterward, and the user must tap buy again.
		if (!myAccount.hasLogined) { // 没登录，登录
			Intent loginIntent = new Intent(JalveLorActivity.this, LoginActivity.class);
			startActivity(loginIntent);
			
		} else { // 已经登录，加入购物车
			
			// 地址
			String URL = "https://www.shop.example/mobile.php?r=site/Addcart";
			
			HttpUtils mHttpUtils = new HttpUtils();
			RequestParams mRequestParams = new RequestParams();
			// The cart request sends the account's user id, the product id and the count as form
			// body fields.
			mRequestParams.addBodyParameter("uid", myAccount.userId);
			mRequestParams.addBodyParameter("pid", productId);
			mRequestParams.addBodyParameter("count", productBuyCount);
			
			// No progress dialog is shown for this request; the reply goes to addCartReplyAnalyse,
			// and a failure only shows a toast.
			mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 返回JSON字符串
					String replyStr = responseInfo.result;
					addCartReplyAnalyse(replyStr);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(JalveLorActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 解析HTTP返回数据
	 * @param replyStr
	 */
	private void addCartReplyAnalyse(String replyStr) {
		// Same empty-reply handling as replyAnalyse; the dismissal here usually finds the dialog
		// already closed and does nothing.
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Toast.makeText(JalveLorActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
			
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				// statusMsg is read before the branch, so the server's message is shown as a toast
				// for both success and failure.
				String statusMsg = (String)jsonObject.opt("statusMsg");
				if (status == 0) {
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					// The cart id is sent on as a one-element list under "cartid_list", which is
					// the form the order-confirmation screen receives.
					String cartId = (String) rJSONObject.opt("cartid");
					
					ArrayList<String> cartidList = new ArrayList<String>();
					cartidList.add(cartId);
					// 跳转到确认订单界面
					Intent buyIntent = new Intent(JalveLorActivity.this, ConfirmOrderActivity.class);
					buyIntent.putExtra("cartid_list", cartidList);
					startActivity(buyIntent);
				}
				
				myDismissDialog();
				// Runs after startActivity on success, so the toast appears over the confirmation
				// screen as it opens.
				Toast.makeText(JalveLorActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
				
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 跳转到搜索列表
	 * @param action
	 * @param brandId
	 * @param keyword
	 * @param pid
	 */
	private void jalveLorToSearchList(String action, String brandId, String keyword, String pid) {
		// Every search entry point goes through here, with the action string telling the search
		// screen how to read brand_id, keyword and pid.
		Intent intent = new Intent(JalveLorActivity.this, SearchListActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("brand_id", brandId);
		intent.putExtra("keyword", keyword);
		intent.putExtra("pid", pid);
		startActivity(intent);
	}
	
	/**
	 * An instance field initializer, so it exists before onCreate and initViews can register it on
	 * the back and more views.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				JalveLorActivity.this.finish();
				break;
			case R.id.xc_js_more:
				// The timed-offer more view searches with action "Search_cuxiao", cidInt as
				// brand_id and freshidInt as pid. Before a successful reply, both are sent as "0".
				jalveLorToSearchList("Search_cuxiao", String.valueOf(cidInt), "", String.valueOf(freshidInt));
				break;
			case R.id.xc_hot_more:
				// Same as the timed-offer case, but uses hotidInt as pid.
				jalveLorToSearchList("Search_cuxiao", String.valueOf(cidInt), "", String.valueOf(hotidInt));
				break;
				
			default:
				break;
			}
		}
	};
	
}
