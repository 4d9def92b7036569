/*
 * Shows a market screen that loads one JSON reply by POST, fills two fixed "today" slots and two
 * fixed "hot" slots, and feeds three switchable area views with their product lists plus one
 * category list they all share. initViews finds the views, shows a progress dialog that cannot be
 * cancelled, wires the listeners and selects the first area. It then starts the request.
 * replyAnalyse parses the reply into the list fields, pushes them to the slots and areas, and
 * closes the dialog. Clicks from the slots and from the area views all lead to three helpers: open
 * a goods detail screen, add one item to the cart and confirm the order (or log in first), or open
 * a search list. The ids cidInt, freshidInt and hotidInt come from the reply and are read by the
 * "more" buttons; until the reply is parsed they are 0.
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
import com.jalvelor.convertView.AquaticArea;
import com.jalvelor.convertView.FreshArea;
import com.jalvelor.convertView.NotPollutionArea;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketsActivity extends Activity {
	
	/**
	 * Account object taken from the application; lijiPay reads its login flag and user id at click
	 * time, not when the screen is built.
	 */
	private MyAccount myAccount;
	
	private Button backBtn;
	
	private TextView toDayBuy;
	private View toDayMore;
	/**
	 * Each promotion section has exactly two slots (01 and 02), each with an image, name,
	 * description, price and a buy button.
	 */
	private View buyItem01;
	private ImageView buyImg01;
	private TextView buyName01;
	private TextView buyInfo01;
	private TextView buyShopPrice01;
	private Button buyShopBuy01;
	private View buyItem02;
	private ImageView buyImg02;
	private TextView buyName02;
	private TextView buyInfo02;
	private TextView buyShopPrice02;
	private Button buyShopBuy02;
	private TextView hotArea;
	private View hotMore;
	private View hotItem01;
	private ImageView hotImg01;
	private TextView hotName01;
	private TextView hotInfo01;
	private TextView hotShopPrice01;
	private Button hotShopBuy01;
	private View hotItem02;
	private ImageView hotImg02;
	private TextView hotName02;
	private TextView hotInfo02;
	private TextView hotShopPrice02;
	private Button hotShopBuy02;
	private ImageView marketsAbImg;
	private RadioGroup radioGroup;
	/**
	 * Filled in child order from radioGroup; the cast assumes every child of the group is a
	 * RadioButton.
	 */
	private RadioButton[] radioButtons = null;
	private LinearLayout container;
	
	private NotPollutionArea mNotPollutionArea;
	private FreshArea mFreshArea;
	private AquaticArea mAquaticArea;
	
	// 初始化包含不同布局的区域
	private List<FrameLayout> containerList = new ArrayList<FrameLayout>();
	
	
	/**
	 * Each map holds id, shop_id, title, description, image, price and cost as Strings, and total
	 * and buycount as Integers. Lists are only appended to, by replyAnalyse.
	 */
	private List<HashMap<String, Object>> todayList = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> hotList = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * Per-area product lists in the same map shape. caterList instead holds category maps (id,
	 * name, image, parentId, stitle), and the same list is handed to all three areas.
	 */
	private List<HashMap<String, Object>> wuList = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> shengxianList = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> waterList = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> caterList = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * Shown at the start of initViews and closed by myDismissDialog on every outcome of the load
	 * request.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Ids from the reply's root object, read by mOnClickListener when building search-list extras;
	 * each stays 0 if the field is absent.
	 */
	private int cidInt;
	private int freshidInt;
	private int hotidInt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById there depends on it.
		setContentView(R.layout.markets_layout);
		initViews();
	}

	private void initViews() {
		
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		// Not cancellable, so the screen stays blocked until the load succeeds, fails or fails to
		// parse.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		
		// The cast requires the app's Application class to be MyApplication.
		myAccount = ((MyApplication) getApplication()).getMyAccount();
		
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		toDayBuy = (TextView) findViewById(R.id.to_day_buy);
		toDayMore = findViewById(R.id.to_day_more);
		toDayMore.setOnClickListener(mOnClickListener);
		
		buyItem01 = findViewById(R.id.buy_item01);
		buyItem01.setOnClickListener(mOnClickListener);
		// Slots start hidden, so a section with no data, or a failed load, leaves them invisible.
		// The listener set here has no case for the item ids, so the items do nothing until
		// todayDataToUI or hotDataToUI replaces it.
		buyItem01.setVisibility(View.INVISIBLE);
		buyImg01 = (ImageView) findViewById(R.id.buy_img01);
		buyName01 = (TextView) findViewById(R.id.buy_name01);
		buyInfo01 = (TextView) findViewById(R.id.buy_info01);
		buyShopPrice01 = (TextView) findViewById(R.id.buy_shop_price01);
		buyShopBuy01 = (Button) findViewById(R.id.buy_shop_buy01);
		
		buyItem02 = findViewById(R.id.buy_item02);
		buyItem02.setOnClickListener(mOnClickListener);
		buyItem02.setVisibility(View.INVISIBLE);
		buyImg02 = (ImageView) findViewById(R.id.buy_img02);
		buyName02 = (TextView) findViewById(R.id.buy_name02);
		buyInfo02 = (TextView) findViewById(R.id.buy_info02);
		buyShopPrice02 = (TextView) findViewById(R.id.buy_shop_price02);
		buyShopBuy02 = (Button) findViewById(R.id.buy_shop_buy02);
		
		hotArea = (TextView) findViewById(R.id.hot_area);
		hotMore = findViewById(R.id.hot_more);
		hotMore.setOnClickListener(mOnClickListener);
		
		hotItem01 = findViewById(R.id.hot_item01);
		hotItem01.setOnClickListener(mOnClickListener);
		hotItem01.setVisibility(View.INVISIBLE);
		hotImg01 = (ImageView) findViewById(R.id.hot_img01);
		hotName01 = (TextView) findViewById(R.id.hot_name01);
		hotInfo01 = (TextView) findViewById(R.id.hot_info01);
		hotShopPrice01 = (TextView) findViewById(R.id.hot_shop_price01);
		hotShopBuy01 = (Button) findViewById(R.id.hot_shop_buy01);
		
		hotItem02 = findViewById(R.id.hot_item02);
		hotItem02.setOnClickListener(mOnClickListener);
		hotItem02.setVisibility(View.INVISIBLE);
		hotImg02 = (ImageView) findViewById(R.id.hot_img02);
		hotName02 = (TextView) findViewById(R.id.hot_name02);
		hotInfo02 = (TextView) findViewById(R.id.hot_info02);
		hotShopPrice02 = (TextView) findViewById(R.id.hot_shop_price02);
		hotShopBuy02 = (Button) findViewById(R.id.hot_shop_buy02);
		
		marketsAbImg = (ImageView) findViewById(R.id.markets_ab_img);
		
		// 找到选项选项按钮组
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		// 选项选项按钮组监听器
		radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// 找到该选项按钮组中的所有选项按钮
		radioButtons = new RadioButton[radioGroup.getChildCount()];
		// Keeps the buttons in layout order so that radioButtons[0] is the first area's button.
		for(int i = 0; i<radioButtons.length;i++){
			radioButtons[i] =(RadioButton)radioGroup.getChildAt(i);
		}
		// 找到变换布局的容器
		container = (LinearLayout) findViewById(R.id.container);
		
		// 获取不同的布局区域实例
		mNotPollutionArea = new NotPollutionArea(this);
		mNotPollutionArea.setOnNotPollutionItemClickListener(mOnNotPollutionItemClickListener);
		// The order of adds fixes the indexes used by setContainerView and the checked-change
		// switch: 0 is NotPollutionArea, 1 is FreshArea, 2 is AquaticArea.
		containerList.add(mNotPollutionArea);
		mFreshArea = new FreshArea(this);
		mFreshArea.setOnFreshAreaItemClickListener(mOnFreshAreaItemClickListener);
		containerList.add(mFreshArea);
		mAquaticArea = new AquaticArea(this);
		mAquaticArea.setOnAquaticItemClickListener(mOnAquaticItemClickListener);
		containerList.add(mAquaticArea);
		// 模拟点击“无公害专区”
		radioButtons[0].performClick();
		
		// By now radioButtons[0].performClick() has already put the first area into the container,
		// empty until the reply arrives. The request starts only after every area and listener
		// exists, so refresh never meets a null area.
		getHttpData();
	}
	
	
	// 更改包含的布局
	private void setContainerView(int position){
		// 转换前需要移除之前的布局
		int childs = container.getChildCount();
		// Removing first keeps exactly one area in the container. The area objects live on in
		// containerList, so switching back reuses the same view with its data.
		if(childs>0){
			container.removeAllViews();
		}
		// 获取更改的布局
		View view = containerList.get(position);
		// position must be 0, 1 or 2; any other value throws from the list lookup.
		container.addView(view);
	}
	
	/*获取Http数据*/
	private void getHttpData() {
		String URL = "http://www.shop.example/mobile.php?r=site/catecsc";
		// A POST with no body parameters; the whole screen's data comes from this single reply.
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				// All parsing and UI updates happen in replyAnalyse, which also closes the dialog.
				replyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failure closes the dialog and shows the library's message; the slots
				// stay hidden and the areas stay empty.
				myDismissDialog();
				Toast.makeText(MarketsActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	
	/*解析返回信息*/
	private void replyAnalyse(String replyStr){
		// A null or empty body is treated as an error: the dialog is closed and a toast is shown.
		if(TextUtils.isEmpty(replyStr)){
			myDismissDialog();
			Toast.makeText(MarketsActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// optInt returns 0 when "status" is missing, so a reply without a status field
				// goes down the success path.
				int status = jsonObject.optInt("status");
				// Any non-zero status skips all parsing and UI updates; the dialog is still closed
				// below, with no message.
				if(status==0){
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					// optInt gives 0 for a missing or non-numeric field, and that 0 later reaches
					// the search-list extras as "0".
					cidInt = rJSONObject.optInt("cid");
					freshidInt = rJSONObject.optInt("freshid");
					hotidInt = rJSONObject.optInt("hotid");
					
					// optString returns "" for a missing key, and Integer.valueOf("") then throws
					// NumberFormatException. For example, "total":"12" becomes 12, but a missing
					// "total" aborts parsing and lands in the catch below. Lists filled before
					// that point keep their items, but no UI is updated.
					JSONArray tJSONArray = rJSONObject.optJSONArray("today");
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
						
						HashMap<String, Object> todayMap = new HashMap<String, Object>();
						
						todayMap.put("id", id);
						todayMap.put("shop_id", shop_id);
						todayMap.put("title", title);
						todayMap.put("description", description);
						todayMap.put("image", image);
						todayMap.put("price", price);
						todayMap.put("cost", cost);
						todayMap.put("total", Integer.valueOf(total));
						todayMap.put("buycount", Integer.valueOf(buycount));
						
						todayList.add(todayMap);
					}
					
					// Same item shape and the same numeric parsing as "today".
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
					
					// Products for the first area; same shape and the same failure on a
					// non-numeric total or buycount.
					JSONArray wuJSONArray = rJSONObject.optJSONArray("wu");
					for (int i = 0; i < wuJSONArray.length(); i++) {
						JSONObject json = wuJSONArray.optJSONObject(i);
						
						String id = json.optString("id");
						String shop_id = json.optString("shop_id");
						String title = json.optString("title");
						String description = json.optString("description");
						String image = json.optString("image");
						String price = json.optString("price");
						String cost = json.optString("cost");
						String total = json.optString("total");
						String buycount = json.optString("buycount");
						
						HashMap<String, Object> wuMap = new HashMap<String, Object>();
						wuMap.put("id", id);
						wuMap.put("shop_id", shop_id);
						wuMap.put("title", title);
						wuMap.put("description", description);
						wuMap.put("image", image);
						wuMap.put("price", price);
						wuMap.put("cost", cost);
						wuMap.put("total", Integer.valueOf(total));
						wuMap.put("buycount", Integer.valueOf(buycount));
						wuList.add(wuMap);
					}
					
					// Products for the second area, same shape.
					JSONArray sxJSONArray = rJSONObject.optJSONArray("shengxian");
					for (int i = 0; i < sxJSONArray.length(); i++) {
						JSONObject json = sxJSONArray.optJSONObject(i);
						
						String id = json.optString("id");
						String shop_id = json.optString("shop_id");
						String title = json.optString("title");
						String description = json.optString("description");
						String image = json.optString("image");
						String price = json.optString("price");
						String cost = json.optString("cost");
						String total = json.optString("total");
						String buycount = json.optString("buycount");
						
						HashMap<String, Object> shengxianMap = new HashMap<String, Object>();
						shengxianMap.put("id", id);
						shengxianMap.put("shop_id", shop_id);
						shengxianMap.put("title", title);
						shengxianMap.put("description", description);
						shengxianMap.put("image", image);
						shengxianMap.put("price", price);
						shengxianMap.put("cost", cost);
						shengxianMap.put("total", Integer.valueOf(total));
						shengxianMap.put("buycount", Integer.valueOf(buycount));
						
						shengxianList.add(shengxianMap);
					}
					
					// Products for the third area, same shape.
					JSONArray wJSONArray = rJSONObject.optJSONArray("water");
					for (int i = 0; i < wJSONArray.length(); i++) {
						JSONObject json = wJSONArray.optJSONObject(i);
						
						String id = json.optString("id");
						String shop_id = json.optString("shop_id");
						String title = json.optString("title");
						String description = json.optString("description");
						String image = json.optString("image");
						String price = json.optString("price");
						String cost = json.optString("cost");
						String total = json.optString("total");
						String buycount = json.optString("buycount");
						
						HashMap<String, Object> waterMap = new HashMap<String, Object>();
						waterMap.put("id", id);
						waterMap.put("shop_id", shop_id);
						waterMap.put("title", title);
						waterMap.put("description", description);
						waterMap.put("image", image);
						waterMap.put("price", price);
						waterMap.put("cost", cost);
						waterMap.put("total", Integer.valueOf(total));
						waterMap.put("buycount", Integer.valueOf(buycount));
						
						waterList.add(waterMap);
					}
					
					// Category entries have a different shape, and all their fields stay Strings,
					// so this loop does no number parsing.
					JSONArray cJSONArray = rJSONObject.optJSONArray("cater");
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
					
					// 每日特价
					todayDataToUI(todayList);
					
					// 特价新区
					hotDataToUI(hotList);
					
					// “无公害专区”刷新
					mNotPollutionArea.refresh(wuList, caterList);
					// Each area receives its own product list, but all three share the same
					// category list.
					mFreshArea.refresh(shengxianList, caterList);
					mAquaticArea.refresh(waterList, caterList);
				}
				// Reached after success and after a non-zero status alike.
				myDismissDialog();
			} catch (JSONException | NumberFormatException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}
	
	/*退出dialog*/
	private void myDismissDialog(){
		// Checking isShowing makes extra calls do nothing once the dialog is gone.
		if(mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	/*每日特价数据*/
	private void todayDataToUI(List<HashMap<String, Object>> mTodayList){
		// Index 0 fills slot one and every later index fills slot two. With three items, the third
		// overwrites the second; with none, both slots stay hidden.
		for (int i = 0; i < mTodayList.size(); i++) {
			// Declared final so the click listeners below can capture this item's map and id.
			final HashMap<String, Object> todayMap = mTodayList.get(i);
			final String id = (String) todayMap.get("id");
			String title = (String) todayMap.get("title");
			String description = (String) todayMap.get("description");
			String image = (String) todayMap.get("image");
			String price = (String) todayMap.get("price");
			
			// The item's image path is appended directly to a fixed host prefix, with no separator
			// added.
			String imageUrl = "http://www.shop.example"+image;
			
			if(i == 0){
				// An empty id hides the slot, so a blank entry in the reply shows nothing rather
				// than an unclickable card.
				if(TextUtils.isEmpty(id)){
					buyItem01.setVisibility(View.INVISIBLE);
				}else{
					buyItem01.setVisibility(View.VISIBLE);
					buyName01.setText(title);
					buyInfo01.setText(description);
					buyShopPrice01.setText("¥"+price);
					// A new BitmapUtils is built for each slot; display loads the image
					// asynchronously into the ImageView.
					BitmapUtils mBitmapUtils = new BitmapUtils(MarketsActivity.this);
					mBitmapUtils.display(buyImg01, imageUrl);
					
					// Replaces the shared listener set in initViews, so the whole card opens the
					// detail screen for this exact map.
					buyItem01.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 跳转商品详情页面
							sortProductToGoodsDetail(todayMap);
						}
					});
					
					// The buy button always orders a count of "1" of this item's id.
					buyShopBuy01.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 立即购买
							lijiPay(id, "1");
						}
					});
				}
			}else{
				if(TextUtils.isEmpty(id)){
					buyItem02.setVisibility(View.INVISIBLE);
				}else{
					// Second slot, same rules as the first; each call here replaces the listeners
					// from any earlier item that used this slot.
					buyItem02.setVisibility(View.VISIBLE);
					buyName02.setText(title);
					buyInfo02.setText(description);
					buyShopPrice02.setText("¥"+price);
					BitmapUtils mBitmapUtils = new BitmapUtils(MarketsActivity.this);
					mBitmapUtils.display(buyImg02, imageUrl);
					
					buyItem02.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 跳转商品详情页面
							sortProductToGoodsDetail(todayMap);
						}
					});
					
					buyShopBuy02.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 立即购买
							lijiPay(id, "1");
						}
					});
				}
			}
		}
	}
	
	/*特价新区数据刷新*/
	private void hotDataToUI(List<HashMap<String, Object>> mHotList){
		// Same slot rules as todayDataToUI: index 0 goes to slot one and every later index goes to
		// slot two.
		for (int i = 0; i < mHotList.size(); i++) {
			final HashMap<String, Object> hotMap = mHotList.get(i);
			final String id = (String) hotMap.get("id");
			String title = (String) hotMap.get("title");
			String description = (String) hotMap.get("description");
			String image = (String) hotMap.get("image");
			String price = (String) hotMap.get("price");
			
			// Built the same way as in todayDataToUI, by appending the image path to the host
			// prefix.
			String imageUrl = "http://www.shop.example"+image;
			
			if(i == 0){
				if(TextUtils.isEmpty(id)){
					hotItem01.setVisibility(View.INVISIBLE);
				}else{
					hotItem01.setVisibility(View.VISIBLE);
					hotName01.setText(title);
					hotInfo01.setText(description);
					hotShopPrice01.setText("¥"+price);
					BitmapUtils mBitmapUtils = new BitmapUtils(MarketsActivity.this);
					mBitmapUtils.display(hotImg01, imageUrl);
					
					// Opens the detail screen with the hot item's own map, which is captured as
					// final above.
					hotItem01.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 跳转商品详情页面
							sortProductToGoodsDetail(hotMap);
						}
					});
					
					hotShopBuy01.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 立即购买
							lijiPay(id, "1");
						}
					});
				}
			}else{
				if(TextUtils.isEmpty(id)){
					hotItem02.setVisibility(View.INVISIBLE);
				}else{
					// A later hot item rewrites this slot's text, image and both listeners.
					hotItem02.setVisibility(View.VISIBLE);
					hotName02.setText(title);
					hotInfo02.setText(description);
					hotShopPrice02.setText("¥"+price);
					BitmapUtils mBitmapUtils = new BitmapUtils(MarketsActivity.this);
					mBitmapUtils.display(hotImg02, imageUrl);
					
					hotItem02.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 跳转商品详情页面
							sortProductToGoodsDetail(hotMap);
						}
					});
					
					hotShopBuy02.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 立即购买
							lijiPay(id, "1");
						}
					});
				}
			}
		}
	}
	
	/* 进入商品详情页面 */
	private void sortProductToGoodsDetail(HashMap<String, Object> dataMap) {
		// The detail screen receives the product as a one-element list under "data_list";
		// ArrayList and HashMap are Serializable, so the whole map travels as an Intent extra.
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String,Object>>();
		dataList.add(dataMap);
		Intent intent = new Intent(MarketsActivity.this, GoodsDetailActivity.class);
		intent.putExtra("data_list", dataList);
		startActivity(intent);
	}
	
	/*立即购买*/
	private void lijiPay(String productId, String productBuyCount) {
		// When not logged in, only the login screen opens; nothing in this class repeats the
		// purchase after login.
		if (!myAccount.hasLogined) {
			Intent loginIntent = new Intent(MarketsActivity.this, LoginActivity.class);
			startActivity(loginIntent);
		} else { // 已经登录
			String URL = "http://www.shop.example/mobile.php?r=site/Addcart";
			HttpUtils mHttpUtils = new HttpUtils();
			RequestParams mRequestParams = new RequestParams();
			// The body carries the user id, product id and count as form fields.
			mRequestParams.addBodyParameter("uid", myAccount.userId);
			mRequestParams.addBodyParameter("pid", productId);
			mRequestParams.addBodyParameter("count", productBuyCount);
			mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String replyStr = responseInfo.result;
							// The reply is handled by addCartReplyAnalyse, which opens order
							// confirmation on success.
							addCartReplyAnalyse(replyStr);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Failure only shows the library message; no dialog is involved in
							// this request.
							Toast.makeText(MarketsActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/* 解析加入购物车接口的返回信息 */
	private void addCartReplyAnalyse(String replyStr) {
		// An empty reply closes the dialog, if one is still showing, and shows a toast.
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Toast.makeText(MarketsActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				// Read before the status check, so the server's message is shown whether the add
				// succeeded or not.
				String statusMsg = (String) jsonObject.opt("statusMsg");
				if (status == 0) {
					JSONObject replyJSONObject = jsonObject.optJSONObject("root");
					String cartId = (String) replyJSONObject.opt("cartid");
					// The confirm-order screen takes a list of cart ids under "cartid_list"; here
					// it always holds exactly one.
					ArrayList<String> cartidList = new ArrayList<String>();
					cartidList.add(cartId);
					Intent buyIntent = new Intent(MarketsActivity.this, ConfirmOrderActivity.class);
					buyIntent.putExtra("cartid_list", cartidList);
					startActivity(buyIntent);
				}
				myDismissDialog();
				// The toast appears after the confirmation screen has been started on success, and
				// on its own on failure.
				Toast.makeText(MarketsActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}
	
	/*跳转搜索list*/
	private void marketToSearchList(String action, String brandId, String keyword, String pid) {
		// All four extras are always set; callers pass "" for the ones they do not use.
		Intent intent = new Intent(MarketsActivity.this, SearchListActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("brand_id", brandId);
		intent.putExtra("keyword", keyword);
		intent.putExtra("pid", pid);
		startActivity(intent);
	}
	
	/* 选项选项按钮组监听器 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// The cases map the checked button's id to the containerList index; an unlisted id
			// changes nothing.
			switch (checkedId) {
				case R.id.not_pollution_area:
					// “无公害专区”
					setContainerView(0);
					break;
				case R.id.fresh_area:
					// “生鲜专区”
					setContainerView(1);
					break;
				case R.id.aquatic_area:
					// “水产专区”
					setContainerView(2);
					break;
			}
		}
	};
	
	// NotPollutionArea的监听器监听的内容的抽象方法得到实现
	private NotPollutionArea.OnNotPollutionItemClickListener mOnNotPollutionItemClickListener = new NotPollutionArea.OnNotPollutionItemClickListener() {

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
			// A category tap starts a search with action "Search_sort_id", passing the category id
			// in the brand_id extra and empty keyword and pid.
			marketToSearchList("Search_sort_id", sortId, "", "");
		}

	};
	
	// FreshArea的监听器监听的内容的抽象方法得到实现
	private FreshArea.OnFreshAreaItemClickListener mOnFreshAreaItemClickListener = new FreshArea.OnFreshAreaItemClickListener() {

		@Override
		public void onSortProductToGoodsDetail(HashMap<String, Object> productMap) {
			// Same routing as the first area: detail, buy and category search all go through the
			// shared helpers.
			sortProductToGoodsDetail(productMap);
		}

		@Override
		public void onLijiPay(String product, String buyCount) {
			lijiPay(product, buyCount);
		}

		@Override
		public void onSortItem(String sortId) {
			marketToSearchList("Search_sort_id", sortId, "", "");
		}
		
	};
	
	// 定义AquaticArea的监听器
	private AquaticArea.OnAquaticItemClickListener mOnAquaticItemClickListener = new AquaticArea.OnAquaticItemClickListener() {

		@Override
		public void onSortProductToGoodsDetail(HashMap<String, Object> productMap) {
			// Product taps from the third area open the same detail screen as the slots.
			sortProductToGoodsDetail(productMap);
		}

		@Override
		public void onLijiPay(String product, String buyCount) {
			lijiPay(product, buyCount);
		}

		@Override
		public void onSortItem(String sortId) {
			// Category search is built exactly as for the other two areas.
			marketToSearchList("Search_sort_id", sortId, "", "");
		}
	};
	
	/*自定义点击事件返回*/
	private View.OnClickListener mOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back button and the two "more" links have cases; slot clicks reach this
			// listener only before data replaces it, and then do nothing.
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.to_day_more :
				// 每日特价的全部按钮
				marketToSearchList("Search_cuxiao", String.valueOf(cidInt), "", String.valueOf(freshidInt));
				break;
			case R.id.hot_more :
				// 特价新区的全部按钮
				marketToSearchList("Search_cuxiao", String.valueOf(cidInt), "", String.valueOf(hotidInt));
				break;
			}
		}
	};
	
}
