/*
 * Shows a specialty-goods storefront. A blocking progress dialog stays up while one POST fetches
 * today's specials, hot items, local specialties and categories. replyAnalyse turns the JSON into
 * lists of maps, which fill two fixed slots per section and the local-specialty area view. Tapping
 * a product opens GoodsDetailActivity with that product's map. Tapping buy goes through lijiPay:
 * users who are not logged in are sent to LoginActivity, and otherwise an add-to-cart request is
 * posted and its cart id opens ConfirmOrderActivity. The "more" links and category taps open
 * SearchListActivity with ids taken from the same reply.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.convertView.LocalSpecialtyArea;
import com.jalvelor.convertView.importedSpecialtyArea;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialtyActivity extends Activity{
	//顶部标题栏
	private Button backBtn;
	//顶部广告栏
	private ImageView marketsAbImg;
	//今日特产
	private TextView toDaySpecial;
	private View toDaySpecialMore;
	//每个今日特产条目
	private View specialItem01;
	private ImageView specialImg01;
	private TextView specialName01;
	private TextView specialInfo01;
	private TextView specialShopPrice01;
	private Button specialShopBuy01;
	//每个今日特产条目
	private View specialItem02;
	private ImageView specialImg02;
	private TextView specialName02;
	private TextView specialInfo02;
	private TextView specialShopPrice02;
	private Button specialShopBuy02;
	//热卖专区
	private TextView hotArea;
	private View hotMore;
	//每个热卖条目
	private View hotItem01;
	private ImageView hotImg01;
	private TextView hotName01;
	private TextView hotInfo01;
	private TextView hotShopPrice01;
	private Button hotShopBuy01;
	//每个热卖条目
	private View hotItem02;
	private ImageView hotImg02;
	private TextView hotName02;
	private TextView hotInfo02;
	private TextView hotShopPrice02;
	private Button hotShopBuy02;
	//在全部专区展示
	private RadioGroup radioGroup;
	private RadioButton[] radioButtons = null;
	private LinearLayout container;
	//本地特产，进口特产
	private LocalSpecialtyArea mLocalSpecialtyArea;
	private importedSpecialtyArea mimportedSpecialtyArea;
	/**
	 * Ids from the reply's root object. They stay 0 until a status-0 reply is parsed, so after a
	 * reply with another status the "more" buttons send "0".
	 */
	private int cidInt;
	private int freshidInt;
	private int hotidInt;
	//容器
	private List<FrameLayout> containerList = new ArrayList<FrameLayout>();
	
	/**
	 * Each product list holds one map per item with String id, shop_id, title, description, image,
	 * price and cost, plus Integer total and buycount. hotList and bendiList share this shape, and
	 * replyAnalyse only ever appends to them.
	 */
	private List<HashMap<String, Object>> todayList = 
			new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> hotList = 
			new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> bendiList = 
			new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> jinkouList = 
			new ArrayList<HashMap<String, Object>>();
	/**
	 * Category maps with String id, name, image, parentId and stitle; they go to the local area
	 * together with bendiList.
	 */
	private List<HashMap<String, Object>> caterList = 
			new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Shared account from the application object; lijiPay reads its login flag and user id each
	 * time a buy button is tapped.
	 */
	private MyAccount myAccount;
	
	/**
	 * myDismissDialog checks isShowing, so the dismiss calls after a cart reply do nothing once
	 * the load reply has already closed it.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialty_layout);
		
		initViews();
	}
	
	/**
	 * Binds every view, hides the four product slots, builds the local area and starts the load.
	 * The dialog is shown first and cannot be cancelled, so it stays up until a reply path calls
	 * myDismissDialog.
	 */
	private void initViews(){
		
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		
		myAccount = ((MyApplication) getApplication()).getMyAccount();
		
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		
		toDaySpecial = (TextView) findViewById(R.id.to_day_special);
		toDaySpecialMore = findViewById(R.id.to_day_special_more);
		toDaySpecialMore.setOnClickListener(mOnClickListener);
		
		specialItem01 = findViewById(R.id.special_item01);
		// INVISIBLE keeps the slot's layout space; the slot becomes visible only when
		// todayDataToUI or hotDataToUI finds a non-empty id for it.
		specialItem01.setVisibility(View.INVISIBLE);
		specialImg01 = (ImageView) findViewById(R.id.special_img01);
		specialName01 = (TextView) findViewById(R.id.special_name01);
		specialInfo01 = (TextView) findViewById(R.id.special_info01);
		specialShopPrice01 = (TextView) findViewById(R.id.special_shop_price01);
		specialShopBuy01 = (Button) findViewById(R.id.special_shop_buy01);
		
		specialItem02 = findViewById(R.id.special_item02);
		specialItem02.setVisibility(View.INVISIBLE);
		specialImg02 = (ImageView) findViewById(R.id.special_img02);
		specialName02 = (TextView) findViewById(R.id.special_name02);
		specialInfo02 = (TextView) findViewById(R.id.special_info02);
		specialShopPrice02 = (TextView) findViewById(R.id.special_shop_price02);
		specialShopBuy02 = (Button) findViewById(R.id.special_shop_buy02);
		
		hotArea = (TextView) findViewById(R.id.hot_area);
		hotMore = findViewById(R.id.hot_more);
		hotMore.setOnClickListener(mOnClickListener);
		
		hotItem01 = findViewById(R.id.hot_item01);
		hotItem01.setVisibility(View.INVISIBLE);
		hotImg01 = (ImageView) findViewById(R.id.hot_img01);
		hotName01 = (TextView) findViewById(R.id.hot_name01);
		hotInfo01 = (TextView) findViewById(R.id.hot_info01);
		hotShopPrice01 = (TextView) findViewById(R.id.hot_shop_price01);
		hotShopBuy01 = (Button) findViewById(R.id.hot_shop_buy01);
		
		hotItem02 = findViewById(R.id.hot_item02);
		hotItem02.setVisibility(View.INVISIBLE);
		hotImg02 = (ImageView) findViewById(R.id.hot_img02);
		hotName02 = (TextView) findViewById(R.id.hot_name02);
		hotInfo02 = (TextView) findViewById(R.id.hot_info02);
		hotShopPrice02 = (TextView) findViewById(R.id.hot_shop_price02);
		hotShopBuy02 = (Button) findViewById(R.id.hot_shop_buy02);
		
		marketsAbImg = (ImageView) findViewById(R.id.markets_ab_img);
		
		radioGroup = (RadioGroup) findViewById(R.id.specialty_radioGroup);
		radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		//通过RadioGroup遍历radioButton
		radioButtons = new RadioButton[radioGroup.getChildCount()];
		for(int i = 0; i < radioButtons.length; i++){
			radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
		}
		container = (LinearLayout) findViewById(R.id.container);
		mLocalSpecialtyArea = new LocalSpecialtyArea(this);
		mLocalSpecialtyArea.setOnLocalSpecialtyItemClickListener(mOnLocalSpecialtyItemClickListener);
		// The local area must be in containerList before any check change, because
		// setContainerView(0) reads index 0.
		containerList.add(mLocalSpecialtyArea);
		// The request runs asynchronously and its reply is handled later in replyAnalyse.
		getHttpData();
		//默认点击第一个单选按钮
		radioButtons[0].performClick();
	}
	
	/**
	 * 根据index，将对应的View对象填充至container
	 * radioGroup的点击事件里，实现对应位置的container填充操作
	 * @param index
	 */
	private void setContainerView(int index){
		// Clears container first so it holds only one area view at a time. index must be a valid
		// containerList position, and only 0 exists.
		int childs = container.getChildCount();
		if(childs > 0){
			container.removeAllViews();
		}
		View view = containerList.get(index);
		container.addView(view);
	}
	
	/**
	 * Posts with no parameters. Success hands the raw body to replyAnalyse; failure closes the
	 * dialog and toasts the library's message.
	 */
	private void getHttpData(){
		String URL = "http://www.shop.example/mobile.php?r=site/Sprouduct";
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result; 
				replyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				myDismissDialog();
				Toast.makeText(SpecialtyActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	/**
	 * An empty body closes the dialog and shows a toast. A reply whose status is not 0 only closes
	 * the dialog. Status 0 requires a root object holding the arrays today, hot, local and cater;
	 * each is parsed into its list and then pushed to the UI. Malformed JSON closes the dialog and
	 * prints the stack trace.
	 */
	private void replyAnalyse(String replyStr){
		if(TextUtils.isEmpty(replyStr)){
			myDismissDialog();
			Toast.makeText(SpecialtyActivity.this,
					"返回数据为空", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				if(status == 0){
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					cidInt = rJSONObject.optInt("cid");
					freshidInt = rJSONObject.optInt("freshid");
					hotidInt = rJSONObject.optInt("hotid");
					//今日特产
					JSONArray tJSONArray = rJSONObject.optJSONArray("today");
					for(int i = 0; i < tJSONArray.length(); i++){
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
						HashMap<String, Object> todayMap = new HashMap<String, Object>(); 
						todayMap.put("id", id);
						todayMap.put("shop_id", shop_id);
						todayMap.put("title", title);
						todayMap.put("description", description);
						todayMap.put("image", image);
						todayMap.put("price", price);
						todayMap.put("cost", cost);
						// Integer.valueOf requires total and buycount to be integer text, so "12"
						// becomes 12. optString yields "" for a missing key, which Integer.valueOf
						// rejects with NumberFormatException.
						todayMap.put("total", Integer.valueOf(total));
						todayMap.put("buycount", Integer.valueOf(buycount));
						todayList.add(todayMap);
					}
					//热销专区
					JSONArray hJSONArray = rJSONObject.optJSONArray("hot");
					for(int i = 0; i < hJSONArray.length(); i++){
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
					//本地特产
					JSONArray locatJSONArray = rJSONObject.optJSONArray("local");
					for(int i = 0; i < locatJSONArray.length(); i++){
						JSONObject json = locatJSONArray.optJSONObject(i);
						String id = json.optString("id");
						String shop_id = json.optString("shop_id");
						String title = json.optString("title");
						String description = json.optString("description");
						String image = json.optString("image");
						String price = json.optString("price");
						String cost = json.optString("cost");
						String total = json.optString("total");
						String buycount = json.optString("buycount");
						HashMap<String, Object> locatMap = new HashMap<String, Object>(); 
						locatMap.put("id", id);
						locatMap.put("shop_id", shop_id);
						locatMap.put("title", title);
						locatMap.put("description", description);
						locatMap.put("image", image);
						locatMap.put("price", price);
						locatMap.put("cost", cost);
						locatMap.put("total", Integer.valueOf(total));
						locatMap.put("buycount", Integer.valueOf(buycount));
						bendiList.add(locatMap);
					}
					//商城分类
					JSONArray cJSONArray = rJSONObject.optJSONArray("cater");
					for(int i = 0; i < cJSONArray.length(); i++){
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
					//今日特产
					todayDataToUI(todayList);
					//热卖专区
					hotDataToUI(hotList);
					//绑定本地特产界面数据
					mLocalSpecialtyArea.refresh(bendiList, caterList);
				}
				myDismissDialog();
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}
	/**
	 * The isShowing check lets every reply path call this whether or not the dialog is still up.
	 */
	private void myDismissDialog(){
		if(mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
	/**
	 * 将list中的数据放入到UI中
	 * 第一条放入第一个条目，其余的放入第二个条目
	 * @param mTodayList
	 */
	private void todayDataToUI(List<HashMap<String, Object>> mTodayList){
		// Index 0 fills slot 01, and every later index refills slot 02. With three items, slot 02
		// ends up showing the third; with an empty list, both slots stay INVISIBLE.
		for(int i = 0; i < mTodayList.size(); i++){
			// Declared final so the click listeners created below can capture the map and id.
			final HashMap<String, Object> todayMap = mTodayList.get(i);
			final String id = (String)todayMap.get("id");
			String title = (String)todayMap.get("title");
			String description = (String)todayMap.get("description");
			String image = (String)todayMap.get("image");
			String price = (String)todayMap.get("price");
			String imageUrl = "http://www.shop.example" + image;
			if(i == 0){
				// A slot whose item has an empty id is hidden rather than shown with blank text.
				if(TextUtils.isEmpty(id)){
					specialItem01.setVisibility(View.INVISIBLE);
				}else{
					specialItem01.setVisibility(View.VISIBLE);
					specialName01.setText(title);
					specialInfo01.setText(description);
					// For example, price "9.90" displays as "¥9.90".
					specialShopPrice01.setText("¥" + price);
					BitmapUtils mBitmapUtils = new BitmapUtils(this);
					mBitmapUtils.display(specialImg01, imageUrl);
					specialItem01.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						    sortProductToGoodsDetail(todayMap);
						}
					});
					specialShopBuy01.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The today and hot buy buttons always request a quantity of "1".
							lijiPay(id, "1");
						}
					});
				}
			}else{
				// Each later item resets slot 02's texts and replaces its listeners, so the last
				// item in the list is the one left showing.
				if(TextUtils.isEmpty(id)){
					specialItem02.setVisibility(View.INVISIBLE);
				}else{
					specialItem02.setVisibility(View.VISIBLE);
					specialName02.setText(title);
					specialInfo02.setText(description);
					specialShopPrice02.setText("¥" + price);
					BitmapUtils mBitmapUtils = new BitmapUtils(this);
					mBitmapUtils.display(specialImg02, imageUrl);
					specialItem02.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							sortProductToGoodsDetail(todayMap);
						}
					});
					specialShopBuy02.setOnClickListener(new View.OnClickListener() {
						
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
	 * 将热销专区数据放入到UI中
	 * @param mHotList
	 */
	private void hotDataToUI(List<HashMap<String, Object>> mHotList){
		// Applies the same slot rule as todayDataToUI to the hot section: index 0 goes to slot 01,
		// and each later index overwrites slot 02.
		for(int i = 0; i < mHotList.size(); i++){
			final HashMap<String, Object> hotMap = mHotList.get(i);
			final String id = (String)hotMap.get("id");
			String title = (String)hotMap.get("title");
			String description = (String)hotMap.get("description");
			String image = (String)hotMap.get("image");
			String price = (String)hotMap.get("price");
			String imageUrl = "http://www.shop.example" + image;
			if(i == 0){
				if(TextUtils.isEmpty(id)){
					hotItem01.setVisibility(View.INVISIBLE);
				}else{
					hotItem01.setVisibility(View.VISIBLE);
					hotName01.setText(title);
					hotInfo01.setText(description);
					hotShopPrice01.setText("¥" + price);
					BitmapUtils mBitmapUtils = new BitmapUtils(this);
					mBitmapUtils.display(hotImg01, imageUrl);
					hotItem01.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						    sortProductToGoodsDetail(hotMap);
						}
					});
					hotShopBuy01.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							lijiPay(id, "1");
						}
					});
				}
			}else{
				if(TextUtils.isEmpty(id)){
					hotItem02.setVisibility(View.INVISIBLE);
				}else{
					hotItem02.setVisibility(View.VISIBLE);
					hotName02.setText(title);
					hotInfo02.setText(description);
					hotShopPrice02.setText("¥" + price);
					BitmapUtils mBitmapUtils = new BitmapUtils(this);
					mBitmapUtils.display(hotImg02, imageUrl);
					hotItem02.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						    sortProductToGoodsDetail(hotMap);
						}
					});
					hotShopBuy02.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							lijiPay(id, "1");

						}
					});
				}
			}
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The two "more" targets differ only in pid: freshid for today and hotid for hot. Both
			// send cid as brand_id with an empty keyword.
			switch(v.getId()){
			case R.id.back_btn:
				finish();
				break;
			//今日特价更多、热销专区更多
			case R.id.to_day_special_more:
				specialtyToSearchList("Search_cuxiao", String.valueOf(cidInt), 
					"", String.valueOf(freshidInt));
				break;
			case R.id.hot_more:
				specialtyToSearchList("Search_cuxiao", String.valueOf(cidInt), 
						"", String.valueOf(hotidInt));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 选择不同类，根据checkedId在container中填充不同的View
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only local_specialty_area maps to a container index; any other checked id leaves the
			// current view in place.
			switch(checkedId){
			case R.id.local_specialty_area:
				setContainerView(0);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 点击不同的条目，进入到不同的界面
	 */
	private LocalSpecialtyArea.OnLocalSpecialtyItemClickListener mOnLocalSpecialtyItemClickListener = 
			new LocalSpecialtyArea.OnLocalSpecialtyItemClickListener() {
		
		// These delegates send the local area's taps down the same detail, cart and search paths
		// as the fixed slots.
		@Override
		public void onSortProductToGoodsDetail(HashMap<String, Object> productMap) {
			sortProductToGoodsDetail(productMap);
		}
		
		@Override
		public void onLijiPay(String product, String buyCount) {
			lijiPay(product, buyCount);
			
		}
		
		@Override
		public void onSortItem(String sortId) {
			// Category taps put the sort id in the brand_id extra, with keyword and pid left
			// empty.
			specialtyToSearchList("Search_sort_id", sortId, 
					"", "");
		}
	};
	
	private importedSpecialtyArea.OnImportedSpecialtyItemClickListener mOnImportedSpecialtyItemClickListener = 
			new importedSpecialtyArea.OnImportedSpecialtyItemClickListener() {
		
		@Override
		public void onBuyItem(int position) {
			// Both callbacks only toast a label with the tapped position; neither opens a screen.
			Toast.makeText(SpecialtyActivity.this, "进口特产购买" + position, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onSortItem(int position) {
			Toast.makeText(SpecialtyActivity.this, "进口特产类别" + position, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * GoodsDetailActivity receives a one-element ArrayList of maps under "data_list". ArrayList
	 * and HashMap are Serializable, which putExtra needs here, and replyAnalyse fills the maps
	 * with Strings and Integers.
	 */
	private void sortProductToGoodsDetail(HashMap<String, Object> dataMap){
		ArrayList<HashMap<String, Object>> dataList = 
				new ArrayList<HashMap<String,Object>>();
		dataList.add(dataMap);
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra("data_list", dataList);
		startActivity(intent);
	}
	
	/**
	 * Login is checked at tap time: without it the user goes to LoginActivity and no request is
	 * sent. Otherwise uid, pid and count are posted as body fields, and a failure only shows a
	 * toast.
	 */
	private void lijiPay(String productID, String productBuyCount){
		if(!myAccount.hasLogined){
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
		}else{
			String URL = "http://www.shop.example/mobile.php?r=site/Addcart";
			HttpUtils mHttpUtils = new HttpUtils();
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.addBodyParameter("uid", myAccount.userId);
			mRequestParams.addBodyParameter("pid", productID);
			mRequestParams.addBodyParameter("count", productBuyCount);
			mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String replyStr = responseInfo.result; 
					addCartReplyAnalyse(replyStr);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(SpecialtyActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * For status 0, root.cartid must be a JSON string because opt's result is cast to String. The
	 * id is wrapped in a one-element ArrayList under "cartid_list" for ConfirmOrderActivity.
	 * statusMsg is also cast to String and is toasted whatever the status.
	 */
	private void addCartReplyAnalyse(String replyStr){
		if(TextUtils.isEmpty(replyStr)){
			myDismissDialog();
			Toast.makeText(SpecialtyActivity.this,
					"返回数据为空", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				String statusMsg = (String)jsonObject.opt("statusMsg");
				if(status == 0){
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					String cartId = (String)(rJSONObject.opt("cartid"));
					ArrayList<String> cartidList = new ArrayList<String>();
					cartidList.add(cartId);
					Intent buyIntent = new Intent(this, ConfirmOrderActivity.class);
					buyIntent.putExtra("cartid_list", cartidList);
					startActivity(buyIntent);
				}
				myDismissDialog();
				Toast.makeText(SpecialtyActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 跳转至搜索结果显示的界面
	 * @param action 跳转到不同界面前，传递的信息，用来判断是几级分类的click
	 * @param brandId 商品品牌id，没有品牌id的传""
	 * @param keyword 搜索关键字
	 * @param pid 商品id
	 */
	private void specialtyToSearchList(String action, String brandId, 
			String keyword, String pid){
		// Callers here always pass keyword "". They use action "Search_cuxiao" with cid and
		// freshid or hotid, or "Search_sort_id" with a category id in brand_id.
		Intent intent = new Intent(this, SearchListActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("brand_id", brandId);
		intent.putExtra("keyword", keyword);
		intent.putExtra("pid", pid);
		startActivity(intent);
	}
}
