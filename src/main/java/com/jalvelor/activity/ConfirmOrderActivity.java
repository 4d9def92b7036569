/*
 * Drives an order-confirmation screen. It loads the passed cart entries, the user's saved
 * addresses and the wallet balances from the shop server, lets the user pick an address, a
 * delivery type per item and a payment type, then places the order and hands off to a payment
 * helper. Each goods row reports its cart id, delivery type and amount through a listener, which
 * keeps infoList and totalList keyed by cart id and refreshes the shown total. Paying runs a fixed
 * callback chain: delivery update, then order creation, then Alipay or the balance/coupon helper.
 * The confirm button stays disabled during the chain and is re-enabled on its failure branches.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.convertView.ConfirmOrderAddressItem;
import com.jalvelor.convertView.ConfirmOrderGoodsItem;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;
import com.jalvelor.tools.AlipayDemo;
import com.jalvelor.tools.YuEOrXiaoFeiQuanPay;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*****
 * 
* 类名: ConfirmOrderActivity 
* 描述: 确认订单 
*
 */
public class ConfirmOrderActivity extends Activity {
	/**
	 * Set in initViews; later used for activity bookkeeping and by both pay result listeners.
	 */
	private MyApplication myApplication;
	/**
	 * Supplies userId for every request and stores the most recently chosen address id.
	 */
	private MyAccount myAccount;
	/**
	 * Shown before the goods and wallet requests start; closed by the first goods reply and by
	 * several failure paths through myDismissDialog.
	 */
	private ProgressDialog mProgressDialog;
	private Animation showAnim;
	private Animation hideAnim;
	/**
	 * Tracks whether the address list is open, so one button can toggle it; showView sets it and
	 * hideView clears it.
	 */
	private boolean isShowAddressList = false;
	private Button backConfirm;//返回
	private TextView addAddress;//添加地址
	private TextView receivingName;//收货人名字
	private TextView receivingPhone;//收货人电话
	private TextView receivingAddress;//收货地址
	private View addressBtn;//点击显示地址列表
	private LinearLayout addressListRoot;//所有地址布局
	private LinearLayout addressListContent;//地址列表内容
	private LinearLayout goodsListContent;//商品列表内容
	private RadioGroup payTypeGroup;//支付方式组
	private RadioButton overPay;//余额支付
	private RadioButton couponsPay;//消费券支付
	private TextView hjShow;//显示合计
	private View confirmPay;//确认支付
	/**
	 * Only appended to, one map per product row parsed from a Check_cart reply.
	 */
	private List<HashMap<String, Object>> productList = new ArrayList<HashMap<String,Object>>();
	/**
	 * One map per cart id with product, count and delivery type, filled by the goods-row listener;
	 * downOrder builds its request from it.
	 */
	private List<HashMap<String, Object>> infoList = new ArrayList<HashMap<String,Object>>();
	/**
	 * One map per cart id holding that row's float amount under should_pay; summed by getTotalPay.
	 */
	private List<HashMap<String, Object>> totalList = new ArrayList<HashMap<String,Object>>();
	/**
	 * The rounded sum of totalList, shown in hjShow and sent as the Alipay amount.
	 */
	private float totalShouldPay;
	/**
	 * Empty until the user picks an address in the list; it is sent as member_address_id whatever
	 * its value.
	 */
	private String memberAddressId = "";
	/**
	 * Set by setHttpDownOrder and read later by downOrderReplyAnalyse and userYeOrXfqPay, so it
	 * must be set before either runs.
	 */
	private String placeOrderTime;//下单时间
	private String hjText;
	String overPayText;
	String couponsPayText;
	/*
	 * 保存订单参数
	 * cartId 商品购物车ID
	 * productId 商品ID
	 * productNumber 商品数量
	 * expressTypeId 商品配送方式
	 */
	private void saveOrderParametersInfo(String cartId, String productId, String productNumber, String expressType){
		// An empty list needs no search, so the new entry is added directly; otherwise an existing
		// entry for the same cart id is updated in place.
		int infoListSize = infoList.size();
		if(infoListSize == 0){
			HashMap<String, Object> infoMap = new HashMap<String, Object>();
    		infoMap.put("cart_id", cartId);
    		infoMap.put("product_id", productId);
    		infoMap.put("product_number", productNumber);
    		infoMap.put("express_type", expressType);
    		infoList.add(infoMap);
		}else{
			// This call both searches and updates: a match on cart_id gets the new product, count
			// and delivery type written into it.
			boolean isExist = productInInfoList(cartId, productId,
					productNumber, expressType, infoList);
			// Only a cart id not yet in the list adds a new entry, so each cart id appears at most
			// once.
			if(!isExist){
				HashMap<String, Object> infoMap = new HashMap<String, Object>();
	    		infoMap.put("cart_id", cartId);
	    		infoMap.put("product_id", productId);
	    		infoMap.put("product_number", productNumber);
	    		infoMap.put("express_type", expressType);
	    		infoList.add(infoMap);
			}
		}
	}
	
	/***
	 * 判断该商品是否已经在列表中
	 */
	private boolean productInInfoList(String cartId, String productId, String productNumber, String expressType,
			List<HashMap<String, Object>> infoList) {
		boolean isExist = false;
		// Every entry with a matching cart_id is overwritten, not just the first, and the result
		// is true if any matched.
		for(int i=0; i<infoList.size(); i++){
			HashMap<String, Object> infoMap = infoList.get(i);
			String mCartId = (String)infoMap.get("cart_id");
			// Calls equals on the stored id, so each stored entry must hold a non-null cart_id.
			if(mCartId.equals(cartId)){
				infoMap.put("product_id", productId);
				infoMap.put("product_number", productNumber);
				infoMap.put("express_type", expressType);
				isExist = true;
			}
		}
		
		return isExist;
	}
	
	/*
	 * 保存合计总金额
	 */
	private void totalPayPrice(String cartId, float shouldPay) {
		int totalCount = totalList.size();
		// Same add-or-update-by-cart-id pattern as saveOrderParametersInfo, but storing only the
		// row amount.
		if(totalCount == 0){
			HashMap<String, Object> mTotalMap = new HashMap<String, Object>();
			mTotalMap.put("cart_id", cartId);
			mTotalMap.put("should_pay", shouldPay);
			totalList.add(mTotalMap);
		}else{
			// On a match, cartIsExist writes the new amount into the existing entry, so a row that
			// reports twice replaces its amount instead of adding it again.
			boolean mIsExist = cartIsExist(cartId, shouldPay, totalList);
			if(!mIsExist){
				HashMap<String, Object> mTotalMap = new HashMap<String, Object>();
				mTotalMap.put("cart_id", cartId);
				mTotalMap.put("should_pay", shouldPay);
				totalList.add(mTotalMap);
			}
		}
		//得出合计
		getTotalPay(totalList);
	}
	
	/*
	 * 判断cartId是否已存在
	 */
	private boolean cartIsExist(String cartId, float shouldPay, List<HashMap<String, Object>> mTotalList){
		boolean isExist = false;
		for(int i=0; i<mTotalList.size(); i++){
			HashMap<String, Object> totalMap = mTotalList.get(i);
			String mCartId = (String)totalMap.get("cart_id");
			// Overwrites should_pay on every matching entry and reports whether any matched.
			if(mCartId.equals(cartId)){
				totalMap.put("should_pay", shouldPay);
				isExist = true;
			}
		}
		return isExist;
	}
	//总金额
	private void getTotalPay(List<HashMap<String, Object>> mTotalList){
		// Sums float amounts and then rounds the sum half-up to two decimals; for example 10.5
		// plus 3.333 gives about 13.833, shown as 13.83.
		float totalPay = 0;
		for(int i=0; i<mTotalList.size(); i++){
			// The cast needs each should_pay to be a Float, which holds because totalPayPrice
			// stores the float parameter autoboxed.
			float shouldPay = (Float) mTotalList.get(i).get("should_pay");
			totalPay += shouldPay;
		}
		totalShouldPay = new BigDecimal(totalPay).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		hjShow.setText(hjText + "¥" + totalShouldPay);
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_confirm:
				myFinish();
				break;
			case R.id.add_address:
				ArrayList<HashMap<String, Object>> addressList = new ArrayList<HashMap<String,Object>>();
				HashMap<String, Object> addressMap = new HashMap<String, Object>();
				// This single map, with add_or_up set to -2, is the whole payload
				// AddAddressActivity receives under address_list.
				addressMap.put("add_or_up", -2);
				addressList.add(addressMap);
				Intent addAddressIntent = new Intent(ConfirmOrderActivity.this, AddAddressActivity.class);
				addAddressIntent.putExtra("address_list", addressList);
				startActivity(addAddressIntent);
				break;
			case R.id.address_btn:
				if(isShowAddressList){
					hideView();
				}else{
					showView();
				}
				break;
			case R.id.confirm_pay:
				// infoList only fills once a goods row has reported through its listener, so an
				// empty list means no delivery data yet.
				if(infoList.isEmpty()){//还没有商品带配送方式
					Toast.makeText(ConfirmOrderActivity.this, "请选择配送方式", Toast.LENGTH_SHORT).show();
					break;
				}
				// The pay type codes sent to the server come from this choice: 2 for Alipay, 4 for
				// balance, 6 for coupons, as the closed_for_cart note lists them.
				int checkedId = payTypeGroup.getCheckedRadioButtonId();
				switch (checkedId) {
				case R.id.ali_pay:
					downOrder("2", memberAddressId, infoList);
					// The button stays disabled so more taps are ignored; only the failure
					// branches of the order chain turn it back on.
					confirmPay.setEnabled(false);
					break;
				// Choosing this option neither sends a request nor disables the button.
				case R.id.weixin_pay:
					break;
				case R.id.over_pay:
					downOrder("4", memberAddressId, infoList);
					confirmPay.setEnabled(false);
					break;
				case R.id.coupons_pay:
					downOrder("6", memberAddressId, infoList);
					confirmPay.setEnabled(false);
					break;
				default:
					Toast.makeText(ConfirmOrderActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs only after the hide animation, since the listener is attached only in hideView;
			// the list stays visible while it slides out.
			addressListRoot.setVisibility(View.GONE);
		}
	};
	/*
	 * 选择收货地址监听
	 */
	private ConfirmOrderAddressItem.OnChooseAddressClickListener mOnChooseAddressClickListener = new ConfirmOrderAddressItem.OnChooseAddressClickListener(){
		@Override
		public void onChooseAddressClick(HashMap<String, Object> addressMap) {
			String addresseeText = getResources().getString(R.string.addressee_text);
			String phoneNumberText = getResources().getString(R.string.phone_number_text);
			String addressText = getResources().getString(R.string.address_text);
			// The same id goes into memberAddressId for the order request and, below, into local
			// storage through saveUserRecentAddress.
			memberAddressId = (String) addressMap.get("id");
			String provinceName = (String) addressMap.get("provinceName");
			String cityName = (String)addressMap.get("cityName");
			String countyName = (String)addressMap.get("countyName");
			String street = (String)addressMap.get("street");
			String userName = (String)addressMap.get("userName");
			String phoneNum = (String)addressMap.get("phoneNum");
			String id = (String)addressMap.get("id");
			// The parts are joined with no separators, in province, city, county, street order.
			String addressStr = provinceName+cityName+countyName+street;
			//保存地址ID到本地
			myAccount.saveUserRecentAddress(id);
			receivingName.setText(addresseeText + userName);
			receivingPhone.setText(phoneNumberText + phoneNum);
			receivingAddress.setText(addressText + addressStr);
			// Closing the list after a pick also clears isShowAddressList, so the next button tap
			// opens it again.
			hideView();
		}
	};
	
	/**
	 * Each goods row calls this with its current selection and amount; the order data and the
	 * total are both updated from the same call.
	 */
	private ConfirmOrderGoodsItem.OnGetItemProdectDataListener mOnGetItemProdectShouldPayListener = new ConfirmOrderGoodsItem.OnGetItemProdectDataListener() {

		@Override
		public void onItemProdectData(String cartId, String productId,
				String productNumber, String expressType, float shouldPay) {
			saveOrderParametersInfo(cartId, productId, productNumber, expressType);
			totalPayPrice(cartId, shouldPay);
		}
	};
	
	/*
	 * 支付宝回调接口
	 */
	private AlipayDemo.OnPayResultListener mOnPayResultListener = new AlipayDemo.OnPayResultListener() {
		
		@Override
		public void onPaySuccess() {
			// Both outcomes open MyOrderActivity, differing only in the action extra, then call
			// finishActivity on the application.
			Intent intent = new Intent(ConfirmOrderActivity.this, MyOrderActivity.class);
			intent.putExtra("action", "order_pending_shipped");
			startActivity(intent);
			myApplication.finishActivity();
		}
		
		@Override
		public void onPayfailure() {
			Intent intent = new Intent(ConfirmOrderActivity.this, MyOrderActivity.class);
			intent.putExtra("action", "order_pending_payment");
			startActivity(intent);
			myApplication.finishActivity();
		}
	};
	
	//余额或消费币支付回调接口
	private YuEOrXiaoFeiQuanPay.OnYeOrXfqPayResultListener mOnYeOrXfqPayResultListener = new YuEOrXiaoFeiQuanPay.OnYeOrXfqPayResultListener(){

		@Override
		public void onPaySuccess() {
			// The dialog is dismissed first so it does not outlive the screen switch.
			myDismissDialog();
			Intent intent = new Intent(ConfirmOrderActivity.this, MyOrderActivity.class);
			intent.putExtra("action", "order_pending_shipped");
			startActivity(intent);
			myApplication.finishActivity();
		}

		@Override
		public void onPayfailure(String statusMsg) {
			myDismissDialog();
			Intent intent = new Intent(ConfirmOrderActivity.this, MyOrderActivity.class);
			intent.putExtra("action", "order_pending_payment");
			startActivity(intent);
			myApplication.finishActivity();
		}};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_layout);
		// All view binding and the first network requests happen in initViews, before onResume
		// fetches the addresses.
		initViews();
	}
	
	private void initViews(){
		hjText = getResources().getString(R.string.hj_text);
		overPayText = getResources().getString(R.string.over_pay);
		couponsPayText = getResources().getString(R.string.coupons_pay);
		showAnim = AnimationUtils.loadAnimation(this, R.anim.view_show_anim);
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.view_hide_anim);
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		myApplication = (MyApplication) getApplication();
		// Registers this activity with the application; myFinish and the pay listeners later go
		// through the same application object.
		myApplication.addActivity(this);
		myAccount = myApplication.getMyAccount();
		backConfirm = (Button) findViewById(R.id.back_confirm);
		backConfirm.setOnClickListener(mOnClickListener);
		addAddress = (TextView) findViewById(R.id.add_address);
		addAddress.setOnClickListener(mOnClickListener);
		addressBtn = findViewById(R.id.address_btn);
		addressBtn.setOnClickListener(mOnClickListener);
		receivingName = (TextView) findViewById(R.id.receiving_name);
		receivingPhone = (TextView) findViewById(R.id.receiving_phone);
		receivingAddress = (TextView) findViewById(R.id.receiving_address);
		addressListRoot = (LinearLayout) findViewById(R.id.address_list_root);
		// Starts hidden; showView makes it visible and the hide animation's listener makes it gone
		// again.
		addressListRoot.setVisibility(View.GONE);
		addressListContent = (LinearLayout) findViewById(R.id.address_list_content);
		goodsListContent = (LinearLayout) findViewById(R.id.goods_list_content);
		payTypeGroup = (RadioGroup) findViewById(R.id.pay_type_group);
		overPay = (RadioButton) findViewById(R.id.over_pay);
		couponsPay = (RadioButton) findViewById(R.id.coupons_pay);
		hjShow = (TextView) findViewById(R.id.hj_show);
		confirmPay = findViewById(R.id.confirm_pay);
		confirmPay.setOnClickListener(mOnClickListener);
		// The caller must pass cartid_list; one Check_cart request is sent per id, and their
		// replies may arrive in any order.
		ArrayList<String> cartidList = (ArrayList<String>) getIntent().getSerializableExtra("cartid_list");
		// Shown before the requests so it covers loading; goodsReplyAnalyse closes it when a goods
		// reply is parsed.
		mProgressDialog.show();
		for(int i=0; i<cartidList.size(); i++){
			String cartId = cartidList.get(i);
			getHttpGoodsData(cartId);
		}
		// Fetches balances only to relabel the balance and coupon radio buttons.
		getWalletHttpData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so an address added with add_address is listed.
		addressListContent.removeAllViews();
		getHttpUserAddressData();
	}
	/***
	 * http请求收货地址数据
	 * URL = mobile.php?r=member/getaddress_for_uid
	 * 请求参数(uid：用户ID)
	 * 返回参数
	 * status  参数开关
	 * root 数据
	 * provinceId 省ID
	 * provinceName 省名称
	 * cityId 市ID
	 * cityName 市名称
	 * district_id 县/区ID
	 * countyName 县/区名称
	 * street 街道
	 * postalcode 邮政编码
	 * userName 用户姓名
	 * phoneNum 电话
	 * id 收货地址ID
	 */
	private void getHttpUserAddressData() {
		String URL = "http://shop.example/mobile.php?r=member/getaddress_for_uid";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		// The callback runs on the main thread, where addressReplyAnalyse adds views directly.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				addressReplyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Only a toast; the address list is left as it was.
				Toast.makeText(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/*
	 * 收货地址请求返回解析
	 */
	private void addressReplyAnalyse(String replyStr) {
		List<HashMap<String, Object>> addressList = new ArrayList<HashMap<String,Object>>();
		if(TextUtils.isEmpty(replyStr)){
			myDismissDialog();
			Toast.makeText(ConfirmOrderActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				// A status of 0 is treated as success; any other status is dropped without a
				// message.
				if(status == 0){
					JSONArray jsonArray = jsonObject.optJSONArray("root");
					for(int i=0; i<jsonArray.length(); i++){
						JSONObject rJSONObject = jsonArray.optJSONObject(i);
						int provinceId = rJSONObject.optInt("provinceId");
						String provinceName = (String) rJSONObject.opt("provinceName");
						int cityId = rJSONObject.optInt("cityId");
						String cityName = (String)rJSONObject.opt("cityName");
						int districtId = rJSONObject.optInt("district_id");
						String countyName = (String)rJSONObject.opt("countyName");
						String street = (String)rJSONObject.opt("street");
						String postalcode = (String)rJSONObject.opt("postalcode");
						String userName = (String)rJSONObject.opt("userName");
						String phoneNum = (String)rJSONObject.opt("phoneNum");
						// The map keys below are the ones onChooseAddressClick reads back, so a
						// renamed key here must change there as well.
						String id = (String)rJSONObject.opt("id");
						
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
						
						addressList.add(addressMap);
					}
					// Rows are added after the whole array parses; a JSONException partway through
					// adds none of them.
					addAddressItem(addressList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/***
	 * http请求商品数据
	 * URL = mobile.php?r=site/Check_cart
	 * 请求参数(uid：用户ID, cartid: 购物车ID)
	 * 返回参数
	 * status  参数开关
	 * root 数据
	 * cart_id 购物车Id, product_id 商品ID, image 图片, product_name 商品名称, product_price 商品价格,
	 * product_number 商品数量, shop_name 店铺名称, shop_id 店铺ID, express 快递方式列表
	 */
	private void getHttpGoodsData(String cartId) {
		String URL = "http://shop.example/mobile.php?r=site/Check_cart";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mRequestParams.addBodyParameter("cartid", cartId);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				goodsReplyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/*
	 * 商品请求返回解析
	 */
	private void goodsReplyAnalyse(String replyStr) {
		// An empty reply still closes the progress dialog, so loading does not stay on screen.
		if(TextUtils.isEmpty(replyStr)){
			myDismissDialog();
			Toast.makeText(ConfirmOrderActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				if(status == 0){
					JSONArray jsonArray = jsonObject.optJSONArray("root");
					// Each product row is stored in productList and rendered at once, each with
					// its own delivery options.
					for(int i=0; i<jsonArray.length(); i++){
						JSONObject rJSONObject = jsonArray.optJSONObject(i);
						String cartId = (String)rJSONObject.opt("cart_id");
						String productId = (String)rJSONObject.opt("product_id");
						String imageUrl = (String)rJSONObject.opt("image");
						String productName = (String)rJSONObject.opt("product_name");
						String productPrice = (String)rJSONObject.opt("product_price");
						String productNumber = (String)rJSONObject.opt("product_number");
						String shopName = (String)rJSONObject.opt("shop_name");
						String shopId = (String)rJSONObject.opt("shop_id");
						
						HashMap<String, Object> productMap = new HashMap<String, Object>();
						productMap.put("cart_id", cartId);
						productMap.put("product_id", productId);
						productMap.put("image", imageUrl);
						productMap.put("product_name", productName);
						productMap.put("product_price", productPrice);
						productMap.put("product_number", productNumber);
						productMap.put("shop_name", shopName);
						productMap.put("shop_id", shopId);
						productList.add(productMap);
						
						List<HashMap<String, Object>> expressList = new ArrayList<HashMap<String,Object>>();
						JSONArray eJSONArray = rJSONObject.optJSONArray("express");
						// The delivery options are copied as strings into a list that the goods
						// row receives under express_list.
						for(int j=0; j<eJSONArray.length(); j++){
							JSONObject eJSONObject = eJSONArray.optJSONObject(j);
							String expressId = (String)eJSONObject.opt("id");
							String expressName = (String)eJSONObject.opt("name");
							String expressFirstweight = (String)eJSONObject.opt("firstweight");
							String expressContinueweight = (String)eJSONObject.opt("continueweight");
							String expressFirstprice = (String)eJSONObject.opt("firstprice");
							String expressContinueprice = (String)eJSONObject.opt("continueprice");
							
							HashMap<String, Object> expressMap = new HashMap<String, Object>();
							expressMap.put("id", expressId);
							expressMap.put("name", expressName);
							expressMap.put("firstweight", expressFirstweight);
							expressMap.put("continueweight", expressContinueweight);
							expressMap.put("firstprice", expressFirstprice);
							expressMap.put("continueprice", expressContinueprice);
							
							expressList.add(expressMap);
						}
						productMap.put("express_list", expressList);
						// The new row reports its selection back through
						// mOnGetItemProdectShouldPayListener, which fills infoList and totalList.
						addGoodsItem(productMap);
					}
				}
				// Runs for any parsed reply, whatever its status, so the first goods reply closes
				// the dialog even if other cart requests are still pending.
				myDismissDialog();
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 关闭对话框
	 */
	private void myDismissDialog(){
		// Several paths may call this; the check makes a second call a no-op.
		if(mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	/*
	 * 添加收货地址条目
	 */
	private void addAddressItem(List<HashMap<String, Object>> addressDataList){
		for(int i=0; i<addressDataList.size(); i++){
			// One item view per address; each shares the same choose listener, which fills the
			// receiver fields and closes the list.
			ConfirmOrderAddressItem mConfirmOrderAddressItem = new ConfirmOrderAddressItem(ConfirmOrderActivity.this);
			mConfirmOrderAddressItem.setOnChooseAddressClickListener(mOnChooseAddressClickListener);
			mConfirmOrderAddressItem.refresh(addressDataList.get(i));
			addressListContent.addView(mConfirmOrderAddressItem);
		}
	}
	
	/*
	 * 添加商品条目
	 */
	private void addGoodsItem(HashMap<String, Object> goodsDataMap){
		ConfirmOrderGoodsItem mConfirmOrderGoodsItem = new ConfirmOrderGoodsItem(ConfirmOrderActivity.this);
		mConfirmOrderGoodsItem.setOnGetItemProdectDataListener(mOnGetItemProdectShouldPayListener);
		// refresh receives the product map, including its express_list.
		mConfirmOrderGoodsItem.refresh(goodsDataMap);
		goodsListContent.addView(mConfirmOrderGoodsItem);
	}
	
	/*
	 * 下单
	 * memberAddressId 收货地址ID
	 * infoList 包含商品ID、商品数量、快递方式集合
	 */
	private void downOrder(String paytype, String memberAddressId, List<HashMap<String, Object>> infoList){
		String totalCartId = "";
		String totalExpressType = "";
		// Only entries with both a cart id and a delivery type are joined, so the two strings stay
		// in step pair by pair.
		for(int i=0; i<infoList.size(); i++){
			HashMap<String, Object> infoMap = infoList.get(i);
			String cartId = (String) infoMap.get("cart_id");
			String expressType = (String) infoMap.get("express_type");
			if(!TextUtils.isEmpty(cartId) && !TextUtils.isEmpty(expressType)){
				totalCartId = totalCartId + cartId + ",";
				totalExpressType = totalExpressType + expressType + ",";
			}
		}
		// Drops the trailing comma; for cart ids 12 and 15 the loop builds 12,15, and this leaves
		// 12,15.
		totalCartId = totalCartId.substring(0, totalCartId.length()-1);
		totalExpressType = totalExpressType.substring(0, totalExpressType.length()-1);
		//传输数据
		setHttpSetUpExpressTypeCart(paytype, totalCartId, "1", totalExpressType);
	}
	
	/***
	 * http请求设置配送方式
	 * URL = mobile.php?r=site/Update_Cart_Exp
	 * 请求参数(uid：用户ID, 
	 * 			cart_id：购物车ID,
	 * 			express_id：快递方式）
	 * 返回参数
	 * status  参数开关
	 * statusMsg 提示信息
	 */
	private void setHttpSetUpExpressTypeCart(final String paytype, final String cartId, final String expTime, String expresstype) {
		String URL = "http://shop.example/mobile.php?r=site/Update_Cart_Exp";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mRequestParams.addBodyParameter("cart_id", cartId);
		mRequestParams.addBodyParameter("express_id", expresstype);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				setUpExpressTypeReplyAnalyse(replyStr, paytype, cartId, expTime);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Re-enables the button so the user can try again after a network failure.
				confirmPay.setEnabled(true);
				Toast.makeText(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/*
	 * 设置配送方式返回解析
	 */
	private void setUpExpressTypeReplyAnalyse(String replyStr, String paytype, String cartId, String expTime) {
		if(TextUtils.isEmpty(replyStr)){
			myDismissDialog();
			confirmPay.setEnabled(true);
			Toast.makeText(ConfirmOrderActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				String statusMsg =(String)jsonObject.opt("statusMsg");
				// Only on status 0 does the chain go on; it reads the memberAddressId field, not a
				// parameter.
				if(status == 0){
					setHttpDownOrder(paytype, cartId, memberAddressId, expTime);
				}else{
					confirmPay.setEnabled(true);
					Toast.makeText(ConfirmOrderActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				confirmPay.setEnabled(true);
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * http请求下单接口
	 * URL = mobile.php?r=site/closed_for_cart
	 * 请求参数(uid：用户ID, 
	 * 			paytype：支付手段   2是支付宝, 4是余额, 6是消费券
	 * 			cart_id：购物车ID,
	 * 			exp_time：送货时间
	 * 			place_order_time: 下单时间
	 * 			member_address_id: 收货地址ID）
	 * 返回参数
	 * status  参数开关
	 * root 数据
	 * product_name 主题名称
	 */
	private void setHttpDownOrder(final String paytype, final String cartId, String memberAddressId, String expTime) {
		// The generated number is kept in a field because downOrderReplyAnalyse and userYeOrXfqPay
		// reuse it after this request returns.
		placeOrderTime = getOutTradeNo();
		String URL = "http://shop.example/mobile.php?r=site/closed_for_cart";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mRequestParams.addBodyParameter("paytype", paytype);
		mRequestParams.addBodyParameter("cart_id", cartId);
		mRequestParams.addBodyParameter("member_address_id", memberAddressId);
		mRequestParams.addBodyParameter("exp_time", expTime);
		mRequestParams.addBodyParameter("place_order_time", placeOrderTime);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				downOrderReplyAnalyse(paytype, replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				confirmPay.setEnabled(true);
				Toast.makeText(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//生成特定的订单号
	public String getOutTradeNo() {
		// The pattern always yields 14 digits, for example year, month, day, hour, minute and
		// second packed together.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);
	
		Random r = new Random();
		key = key + r.nextInt();
		// Cutting back to 14 characters keeps just the timestamp digits, since the random int was
		// appended after them.
		key = key.substring(0, 14);
		//生成5个int型随机字符组成
		String randomNum = "";
		// Five random digits 0 to 9 are appended, giving a 19-character string in all.
		for(int i=0; i<5; i++){
			int num = (int)(Math.random() * 10);
			randomNum = randomNum+String.valueOf(num);
		}	
		key = key+randomNum;
		return key;
	}

	/*
	 * 下单返回解析
	 */
	private void downOrderReplyAnalyse(String paytype, String replyStr) {
		if(TextUtils.isEmpty(replyStr)){
			myDismissDialog();
			confirmPay.setEnabled(true);
			Toast.makeText(ConfirmOrderActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				String statusMsg =(String)jsonObject.opt("statusMsg");
				if(status == 0){
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					String productName = (String)rJSONObject.opt("product_name");
					// Names longer than 512 characters are cut to the first 507 plus three dots,
					// 510 characters in all.
					if(productName.length()>512){
						productName = productName.substring(0, 507) + "...";
					}
					// Thirteen zeros lengthen the 19-character number to 32; the Alipay order id
					// and trade number are both built from this string.
					String totalPlaceOrderTime = placeOrderTime+"0000000000000";
					// The amount is the rounded total from getTotalPay, turned into text with
					// Float's usual formatting.
					String totalPayStr = String.valueOf(totalShouldPay);
					if(paytype.equals("2")){//支付宝支付
						AlipayDemo mAlipayDemo = new AlipayDemo(ConfirmOrderActivity.this);
						mAlipayDemo.setOnPayResultListener(mOnPayResultListener);
						mAlipayDemo.setPay("先创订单-"+totalPlaceOrderTime, productName, totalPayStr, "t"+totalPlaceOrderTime);
					}else if(paytype.equals("4")){//余额支付
						// Balance and coupon payment reuse placeOrderTime from setHttpDownOrder to
						// name the order.
						userYeOrXfqPay("4");
					}else if(paytype.equals("6")){//消费券支付
						userYeOrXfqPay("6");
					}
				}else{
					confirmPay.setEnabled(true);
					Toast.makeText(ConfirmOrderActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				confirmPay.setEnabled(true);
				e.printStackTrace();
			}
		}
	}
	/*
	 * 余额或消费币支付
	 */
	private void userYeOrXfqPay(String payType){
		// The helper reports back through mOnYeOrXfqPayResultListener, which dismisses the dialog
		// and opens the order list.
		YuEOrXiaoFeiQuanPay mYuEOrXiaoFeiQuanPay = new YuEOrXiaoFeiQuanPay(ConfirmOrderActivity.this, myAccount.userId);
		mYuEOrXiaoFeiQuanPay.setOnYeOrXfqPayResultListener(mOnYeOrXfqPayResultListener);
		mYuEOrXiaoFeiQuanPay.setUserYeOrXfqPay(payType, placeOrderTime, 0);
	}
	
	/***
	 * http请求钱包信息
	 * URL = mobile.php?r=site/Mymey
	 * 请求参数(uid：用户ID)
	 * 返回参数
	 * status  参数开关
	 * root 数据
	 * amount 余额
	 * vip_yhj 消费券，
	 */
	private void getWalletHttpData() {
		String URL = "http://shop.example/mobile.php?r=site/Mymey";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				walletReplyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/*
	 * 钱包返回解析
	 */
	private void walletReplyAnalyse(String replyStr) {
		if(TextUtils.isEmpty(replyStr)){
			Toast.makeText(ConfirmOrderActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				String statusMsg = (String)jsonObject.opt("statusMsg");
				if(status == 0){
					JSONArray rJSONArray = jsonObject.optJSONArray("root");
					// Each row rewrites both labels, so with several rows the last one sets them.
					for(int i=0; i<rJSONArray.length(); i++){
						JSONObject json = rJSONArray.optJSONObject(i);
						String amount = (String)json.opt("amount");
						String vipYhj = (String)json.opt("vip_yhj");
						// For an amount of 20.00 the label becomes the over_pay text followed by
						// (¥20.00).
						String newOverPay = overPayText+"(¥"+amount+")";
						setYeXfqColorShow(overPay, overPayText, newOverPay);
						String newCouponsPay = couponsPayText+"(¥"+vipYhj+")";
						setYeXfqColorShow(couponsPay, couponsPayText, newCouponsPay);
					}
				}else{
					Toast.makeText(ConfirmOrderActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//余额消费显示颜色
	private void setYeXfqColorShow(RadioButton mRadioButton, String oldTitle, String newTitle){
		SpannableStringBuilder builder = new SpannableStringBuilder(newTitle);  
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(212, 8, 8));  
        // Spans start where the original label ends, so only the appended amount is styled: 11
        // device-independent pixels in size and red.
        builder.setSpan(new AbsoluteSizeSpan(11, true), oldTitle.length(), newTitle.length() ,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(redSpan, oldTitle.length(), newTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mRadioButton.setText(builder);
	}
	
	protected void showView() {
		addressListRoot.setVisibility(View.VISIBLE);
		// The root is made visible first; if it stayed GONE the animation would not be seen.
		addressListContent.startAnimation(showAnim);
		isShowAddressList = true;
	}
	
	protected void hideView() {
		// The listener hides the root once the slide-out ends, since the animation alone leaves it
		// in place.
		hideAnim.setAnimationListener(mAnimationListener);
		addressListContent.startAnimation(hideAnim);
		isShowAddressList = false;
		
	}
	
	private void myFinish() {
		// Closes this screen through the application's bookkeeping instead of calling finish
		// directly.
		myApplication.finishSingleActivityByClass(getClass());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also triggers myFinish; the event is still passed on to the superclass
		// below.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			myFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
