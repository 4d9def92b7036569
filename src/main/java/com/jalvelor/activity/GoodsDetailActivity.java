/*
 * Shows one product's details and lets the user pick specifications and a quantity, then add the
 * product to the cart or buy it at once. onCreate reads the product map passed in the launching
 * intent, fills the header views, and sends two POST requests: one returns the carousel images and
 * the detail HTML, the other returns the specification groups that fill a slide-up selection
 * panel. Each option tap updates two position-keyed maps and asks the server which options remain
 * selectable. Once every group has a choice, it also fetches that combination's stock, price and
 * image. The main page and the panel share userBuyCount, which goodsTotalInt caps. The cart and
 * buy buttons require a login; they post to the cart endpoint and then either show a toast or open
 * order confirmation.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.AbPlayView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.convertView.GoodsDetailRadiolList;
import com.jalvelor.convertView.GoodsReviewList;
import com.jalvelor.convertView.GuigeItem;
import com.jalvelor.convertView.GuigeTotalSortItem;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;
import com.jalvelor.views.ProportionLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 *
 */
public class GoodsDetailActivity extends Activity {
	
	/* 手动关闭加载进度条 */
	private ProgressDialog mProgressDialog;
	
	/* 业务数据单例类 */
	private MyApplication myApplication;
	
	/* 轮播播放器 */
	private AbPlayView detailCarousel;
	
	/* 返回按钮 */
	private Button backDetail;
	
	/* 购物车按钮 */
	private Button shopCart;
	
	/* 商品名称 */
	private TextView goodsName;
	
	/* 商品介绍 */
	private TextView goodsIntro;
	
	/* 商品价格 */
	private TextView goodsPrice;
	
	/* 商品月销量 */
	private TextView goodsSales;
	
	/* 商品减少数量 */
	private Button delGoods;
	
	/* 商品购买数量 */
	private TextView buyCount;
	
	/* 商品增加数量 */
	private Button addGoods;
	
	/* 商品库存 */
	private TextView kuCun;
	
	/* 商品一些信息 */
	private LinearLayout detailContent;
	
	/* 选择规格 */
	private View productSpecification;
	/**
	 * Tapping this row toggles the specification panel; yiChooseTitle switches between the
	 * "choose" and "chosen" prefixes, and selGuigeTxt shows the chosen option names joined by
	 * commas.
	 */
	private View chooseSpecificationBtn;
	private TextView yiChooseTitle;
	private TextView selGuigeTxt;
	
	/* 底部功能按钮 */
	private View addCartBtn;
	private View ljBuyBtn;
	
	/* 详情、评价 */
	private RadioGroup radioGroup;
	/**
	 * One slot per child of radioGroup, filled in initViews; slot 0 is clicked from replyAnalyse
	 * to open the detail tab once the product info has arrived.
	 */
	private RadioButton[] radioButtons = null;
	/**
	 * Both tab contents are created up front and stored in containerList at index 0 (detail) and 1
	 * (reviews), the indexes that setContainerView uses.
	 */
	private GoodsDetailRadiolList mGoodsDetailRadiolList;
	private GoodsReviewList mGoodsReviewList;
	
	/* 判断是否是第一次加载 */
	private boolean isDetailFirst = true;
	private boolean isReviewFirst = true;
	
	/**
	 * The animated part of the panel, while specificationRoot below controls whether the whole
	 * panel is visible.
	 */
	private ProportionLayout specificationContent;
	
	/* specificationRoot：规格选择面板根布局 */
	private LinearLayout specificationRoot;
	
	/* 商品图片 */
	private ImageView productImg;
	
	/* 商品价格 */
	private TextView productPrice;
	
	/* 购买库存 */
	private TextView productTotal;
	
	/* 已选的商品规格信息*/
	private TextView buyGuigeTxt;
	
	private Button closeGuige;
	
	/* 所有商品规格分类列表 */
	private LinearLayout specificationSortContent;
	
	/**
	 * The panel's own quantity controls; they call the same methods as the main page buttons, so
	 * both count labels always show userBuyCount.
	 */
	private Button guigeDelGoods;
	private TextView guigeBuyCount;
	private Button guigeAddGoods;
	private View spAddCartBtn;
	private View spLjBuyBtn;
	/* 静文字  */
	private String yueXiaoLiang;
	/**
	 * Loaded from string resources in initViews and concatenated around numbers, for example
	 * kuCunText + 12 + jianText for the stock label.
	 */
	private String kuCunText;
	private String jianText;
	private String chooseGuigeStr;
	private String yiChooseStr;
	/**
	 * Index 0 holds the detail view and index 1 the review view; setContainerView(index) shows
	 * exactly one of them inside detailContent.
	 */
	private List<FrameLayout> containerList = new ArrayList<FrameLayout>();
	/**
	 * True from showView until hideView; back-key handling and finish() check it so that the first
	 * back press closes the panel instead of the screen.
	 */
	private boolean isShowSpecification = false;
	private Animation showAnim;
	private Animation hideAnim;
	/**
	 * Set from the "content" field of the product-info reply and handed to the detail view the
	 * first time the detail tab is selected.
	 */
	private String customHtml;
	
	/**
	 * Read from the intent's "id" entry and sent with every request this screen makes.
	 */
	private String productId;
	
	/**
	 * Starts as the intent's "total" value and is replaced by the stock of a fully chosen
	 * combination; it is the upper bound for userBuyCount.
	 */
	private int goodsTotalInt;
	
	/**
	 * Starts at 1; delGoodsBuyCount never lets it go below 1.
	 */
	private int userBuyCount = 1;
	
	/* 商品规格：{分类位置=>规格id} 与 {分类位置=>规格名称} */
	private HashMap<String, String> guigeIdDataMap = new HashMap<String, String>();
	/**
	 * Entries are put into or removed from both maps together in OnGuigeClick, so the two maps
	 * always have the same size and keys.
	 */
	private HashMap<String, String> guigeNameDataMap = new HashMap<String, String>();
	
	/* 存储所有商品规格对象 */
	private List<GuigeItem> guigeAllItemList = new ArrayList<GuigeItem>();
	
	/* 商品规格参数 */
	private String productGuigeId = "";
	
	/* 业务数据单例类 */
	private MyAccount myAccount;
	
	/**
	 * Main-page and panel controls share one dispatcher; the panel's cart and buy buttons start
	 * the request and hide the panel at once, without waiting for the reply.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.del_goods:
				delGoodsBuyCount();
				break;
			case R.id.add_goods:
				addGoodsBuyCount();
				break;
			case R.id.shop_cart:
				Intent shopCartIntent;
				// Without a login, the cart button opens the login screen instead of the cart.
				if (myAccount.hasLogined){
					shopCartIntent = new Intent(GoodsDetailActivity.this,ShopCartActivity.class);
					startActivity(shopCartIntent);
				}else{
					shopCartIntent = new Intent(GoodsDetailActivity.this,LoginActivity.class);
					startActivity(shopCartIntent);
				}
				break;
			case R.id.back_detail:
				myFinish();
				break;
			case R.id.choose_specification_btn:
				if(isShowSpecification){
					hideView();
				} else{
					showView();
				}
				break;
			case R.id.add_cart_btn:
				addBuyClick(0);
				break;
			case R.id.lj_buy_btn:
				addBuyClick(1);
				break;
			case R.id.close_guige:
				hideView();
				break;
			case R.id.guige_del_goods:
				delGoodsBuyCount();
				break;
			case R.id.guige_add_goods:
				addGoodsBuyCount();
				break;
			case R.id.sp_add_cart_btn:
				addBuyClick(0);
				hideView();
				break;
			case R.id.sp_lj_buy_btn:
				addBuyClick(1);
				hideView();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Each tab's content is set up with onFirstView only on its first selection, guarded by its
	 * isFirst flag, and is then swapped into detailContent on every selection.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.detail_btn:
				if(isDetailFirst){
					// This first run is triggered by replyAnalyse clicking radio button 0 after it
					// has stored customHtml.
					mGoodsDetailRadiolList.onFirstView(customHtml);
					isDetailFirst = false;
				}
				setContainerView(0);
				break;
			case R.id.review_btn:
				if(isReviewFirst){
					mGoodsReviewList.onFirstView();
					isReviewFirst = false;
				}
				setContainerView(1);
				break;
			default:
				break;
			}
			
		}
	};
	/* 商品规格每个对象实现的接口 */
	private GuigeTotalSortItem.OnGuigeClickListener mOnGuigeClickListener = new GuigeTotalSortItem.OnGuigeClickListener() {
		
		@Override
		public void OnGuigeClick(int position, String childrenId,String childrenName, boolean isClickOk) {
			if (isClickOk) {
				guigeIdDataMap.put(String.valueOf(position), childrenId);
				guigeNameDataMap.put(String.valueOf(position), childrenName);
			} else {
				guigeIdDataMap.remove(String.valueOf(position));
				guigeNameDataMap.remove(String.valueOf(position));
			}
			
			// Walks group positions in order so that ids come out in group order even when groups
			// were chosen out of order; for example, choices 5 in group 0 and 9 in group 2 give
			// ",5,9", which is sent as ",5,9,".
			String guigeId = "";
			for (int i = 0; i < specificationSortContent.getChildCount(); i++) {
				if (guigeIdDataMap.containsKey(String.valueOf(i))) {
					guigeId += "," + guigeIdDataMap.get(String.valueOf(i));
				}
			}
			
			// Availability is checked after every tap, even for a partial selection, so that
			// options incompatible with the current choices can be disabled.
			checkOptionalGuige(productId, guigeId + ",");
			
			// The selection is complete only when each group child of specificationSortContent has
			// an entry; only then are price and stock fetched.
			if (guigeIdDataMap.size() == specificationSortContent.getChildCount() && guigeNameDataMap.size() == specificationSortContent.getChildCount()) {
				
				productGuigeDetail(guigeIdDataMap,guigeNameDataMap);
			}else{
				// An incomplete selection resets the labels and clears productGuigeId, so cart
				// requests made now carry no specification.
				buyGuigeTxt.setText("");
				
				yiChooseTitle.setText(chooseGuigeStr);
				
				selGuigeTxt.setText("");
				
				productGuigeId = "";
				
			}
		}

	};
	
	/* 商品规格对象点击，存入productGuigeId */
	private void productGuigeDetail( HashMap<String, String> productGuigeIdMap, HashMap<String, String> productGuigeNameMap) {
		// Reads keys "0" up to size-1; the caller invokes this only when every group position has
		// an entry, so no key is missing. Example: ids 3 and 7 with names Red and XL give
		// productGuigeId ",3,7," and the label text "Red,XL".
		String guigeId = "";
		
		String guigeName = "";
		for (int i = 0; i < productGuigeIdMap.size(); i++) {
			guigeId += "," + productGuigeIdMap.get(String.valueOf(i));
			guigeName += productGuigeNameMap.get(String.valueOf(i)) + ",";
		}
		
		// Drops the trailing comma; the check leaves the empty string untouched when there are no
		// groups.
		if (!TextUtils.isEmpty(guigeName)) {
			guigeName = guigeName.substring(0, guigeName.length() - 1);
			
		}
		
		buyGuigeTxt.setText(yiChooseStr + guigeName);
		
		yiChooseTitle.setText(yiChooseStr);
		
		selGuigeTxt.setText(guigeName);
		
		productGuigeId = guigeId + ",";
		
		// Asks the server for the stock, price and image of this exact combination.
		productGuigeDetailHttp(productId,productGuigeId);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail_layout);
		initViews();
	}

	private void initViews() {
		// Shown before the first requests and dismissed when the product-info request finishes or
		// fails.
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		
		myApplication = (MyApplication)getApplication();
		// Registers the screen with the application so that myFinish can close it by class.
		myApplication.addActivity(this);
		myAccount = myApplication.getMyAccount();
		
		detailCarousel = (AbPlayView)this.findViewById(R.id.detail_carousel);
		// Sets the carousel height to the screen width in pixels, which makes the image area
		// square.
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int widthSys = outMetrics.widthPixels;
		ViewGroup.LayoutParams lp = detailCarousel.getLayoutParams();
		lp.height = widthSys;
		detailCarousel.setLayoutParams(lp);
		backDetail = (Button)this.findViewById(R.id.back_detail);
		backDetail.setOnClickListener(mOnClickListener);
		shopCart = (Button)this.findViewById(R.id.shop_cart);
		shopCart.setOnClickListener(mOnClickListener);
		goodsName = (TextView)this.findViewById(R.id.goods_name);
		goodsIntro = (TextView)this.findViewById(R.id.goods_intro);
		goodsPrice = (TextView)this.findViewById(R.id.goods_price);
		goodsSales = (TextView)this.findViewById(R.id.goods_sales);
		delGoods = (Button)this.findViewById(R.id.del_goods);
		delGoods.setOnClickListener(mOnClickListener);
		buyCount = (TextView)this.findViewById(R.id.buy_count);
		buyCount.setText(String.valueOf(userBuyCount));
		addGoods = (Button)this.findViewById(R.id.add_goods);
		addGoods.setOnClickListener(mOnClickListener);
		kuCun = (TextView)this.findViewById(R.id.ku_cun);
		detailContent = (LinearLayout)this.findViewById(R.id.detail_content);
		productSpecification = findViewById(R.id.product_specification);
		chooseSpecificationBtn = findViewById(R.id.choose_specification_btn);
		chooseSpecificationBtn.setOnClickListener(mOnClickListener);
		yiChooseTitle = (TextView)this.findViewById(R.id.yi_choose_title);
		selGuigeTxt = (TextView)this.findViewById(R.id.sel_guige_txt);
		addCartBtn = this.findViewById(R.id.add_cart_btn);
		addCartBtn.setOnClickListener(mOnClickListener);
		ljBuyBtn = this.findViewById(R.id.lj_buy_btn);
		ljBuyBtn.setOnClickListener(mOnClickListener);
		radioGroup = (RadioGroup)this.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		radioButtons = new RadioButton[radioGroup.getChildCount()];
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i] = (RadioButton)radioGroup.getChildAt(i);
		}
		mGoodsDetailRadiolList = new GoodsDetailRadiolList(this);
		containerList.add(mGoodsDetailRadiolList);
		mGoodsReviewList = new GoodsReviewList(this);
		containerList.add(mGoodsReviewList);
		@SuppressWarnings("unchecked")
		HashMap<String, Object>  dataMap = (HashMap<String, Object>) ((ArrayList<?>)getIntent().getSerializableExtra("data_list")).get(0);
		productId = (String)dataMap.get("id");
		String goodsTileStr = (String)dataMap.get("title");
		String goodsDescriptionStr = (String)dataMap.get("description");
		String goodsPriceStr = (String)dataMap.get("price");
		goodsTotalInt = (Integer)dataMap.get("total");
		int goodsBuycountInt = (Integer)dataMap.get("buycount");
		String image = (String)dataMap.get("image");
		String imageUrl; 
		if (image.startsWith("http://")) {
			imageUrl = image;
		} else {
			imageUrl = "http://www.shop.example" + image;
		}
		yueXiaoLiang = getResources().getString(R.string.yue_xiaoliang);
		kuCunText = getResources().getString(R.string.ku_cun_text);
		jianText = getResources().getString(R.string.jian_text);
		chooseGuigeStr = getResources().getString(R.string.choose_guige);
		yiChooseStr = getResources().getString(R.string.yi_choose);
		goodsName.setText(goodsTileStr);
		goodsIntro.setText(goodsDescriptionStr);
		goodsPrice.setText("¥" + goodsPriceStr);
		goodsSales.setText(yueXiaoLiang + goodsBuycountInt + jianText);
		kuCun.setText(kuCunText + goodsTotalInt + jianText);
		mProgressDialog.show();
		getHttpData(productId);
		
		// Both requests run at the same time; their replies are handled asynchronously, and the
		// reply handlers update the views directly.
		getProductGuige(productId);
		
		showAnim = AnimationUtils.loadAnimation(this, R.anim.bom_to_top_view_show_anim);
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.bom_to_top_view_hide_anim);
		specificationContent = (ProportionLayout)findViewById(R.id.specification_content);
		specificationRoot = (LinearLayout)findViewById(R.id.specification_root);
		// The panel starts hidden; showView makes it visible.
		specificationRoot.setVisibility(View.GONE);
		productImg = (ImageView)this.findViewById(R.id.product_img);
		// Kept in a field so that productGuigeDetailReplyAnalyse can reload productImg with the
		// image of the chosen combination.
		pBitmapUtils = new BitmapUtils(this);
		
		pBitmapUtils.display(productImg, imageUrl);
		
		productPrice = (TextView)this.findViewById(R.id.product_price);
		productPrice.setText("¥" + goodsPriceStr);
		productTotal = (TextView)this.findViewById(R.id.product_total);
		productTotal.setText(kuCunText + goodsTotalInt + jianText);
		buyGuigeTxt = (TextView)this.findViewById(R.id.yi_choose_guige);
		closeGuige = (Button)this.findViewById(R.id.close_guige);
		closeGuige.setOnClickListener(mOnClickListener);
		specificationSortContent = (LinearLayout)findViewById(R.id.specification_sort_content);
		guigeDelGoods = (Button)this.findViewById(R.id.guige_del_goods);
		guigeDelGoods.setOnClickListener(mOnClickListener);
		guigeBuyCount = (TextView)this.findViewById(R.id.guige_buy_count);
		guigeBuyCount.setText(String.valueOf(userBuyCount));
		guigeAddGoods = (Button)this.findViewById(R.id.guige_add_goods);
		guigeAddGoods.setOnClickListener(mOnClickListener);
		spAddCartBtn = this.findViewById(R.id.sp_add_cart_btn);
		spAddCartBtn.setOnClickListener(mOnClickListener);
		spLjBuyBtn = this.findViewById(R.id.sp_lj_buy_btn);
		spLjBuyBtn.setOnClickListener(mOnClickListener);
		
	}

	protected void showView() {
		// The root must become visible before the slide-in animation starts on its content, or
		// nothing would be drawn.
		specificationRoot.setVisibility(View.VISIBLE);
		specificationContent.startAnimation(showAnim);
		isShowSpecification = true;
	}
	protected void hideView() {
		// The root stays visible while the slide-out animation runs, and mAnimationListener hides
		// it at the end; the flag is cleared at once, so back handling treats the panel as closed
		// straight away.
		hideAnim.setAnimationListener(mAnimationListener);
		specificationContent.startAnimation(hideAnim);
		isShowSpecification = false;
	}
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the end of the hide animation matters; the show animation has no listener
			// attached.
			specificationRoot.setVisibility(View.GONE);
		}
	};
	private void addGoodsBuyCount() {
		// Increases only while below stock; with a stock of 3 the count stops at 3, and with a
		// stock of 0 it stays at 1.
		if (userBuyCount < goodsTotalInt) {
			userBuyCount++;
		}
		buyCount.setText(String.valueOf(userBuyCount));
		guigeBuyCount.setText(String.valueOf(userBuyCount));
	}

	private void delGoodsBuyCount() {
		// Decrement-then-clamp: 1 becomes 0 and is reset to 1, so the count never drops below one.
		userBuyCount--;
		if (userBuyCount < 1) {
			userBuyCount = 1;
		}
		buyCount.setText(String.valueOf(userBuyCount));
		guigeBuyCount.setText(String.valueOf(userBuyCount));
	}

	private void setContainerView(int index) {
		// Removes whichever tab view is currently shown, so detailContent never holds both views.
		int childs = detailContent.getChildCount();
		if(childs>0){
			detailContent.removeAllViews();
		}
		View view = containerList.get(index);
		detailContent.addView(view);
	}
	/* 轮播图片素材URL */
	private void getHttpData(String productId) {
		// Posts product_id; a reply goes to replyAnalyse, and a failure dismisses the loading
		// dialog and shows the library's error message.
		String URL = "http://www.shop.example/mobile.php?r=site/Product_info";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("product_id", productId);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, URL,mRequestParams, new RequestCallBack<String>() {
        	@Override
        	public void onSuccess(ResponseInfo<String> responseInfo) {
        		String replyStr = responseInfo.result;
        		replyAnalyse(replyStr);
        	}
        	@Override
        	public void onFailure(HttpException error, String msg) {
				myDismissDialog();
        		Toast.makeText(GoodsDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
        	}
        });
	}
	/**
	 * 解析JSON数据
	 * @param replyStr JSON数据
	 */
	private void replyAnalyse(String replyStr) {
		JSONObject jsonObject;
		int status;
		JSONObject rootJSONObject;
		JSONObject dJSONObject;
		JSONArray jsonArray;
		List<HashMap<String,Object>> carouselList = new ArrayList<HashMap<String,Object>>();
		// An empty body dismisses the dialog and shows a toast, and the detail tab is not opened.
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
        } else {
			try {
				jsonObject = new JSONObject(replyStr);
				// optInt yields 0 when "status" is absent, so a reply without a status is handled
				// like a success.
				status = jsonObject.optInt("status");
				if (status == 0) {
					rootJSONObject = jsonObject.optJSONObject("root");
					dJSONObject = rootJSONObject.optJSONObject("data");
					customHtml = (String) (dJSONObject.opt("content"));
					jsonArray = dJSONObject.optJSONArray("imglist");
					for (int i = 0; i < jsonArray.length();i++) {
						String imgUrl = (String)jsonArray.opt(i);
						HashMap<String,Object> dataMap = new HashMap<String,Object>();
						dataMap.put("img_url", imgUrl);
						carouselList.add(dataMap);
					}
				}
				// This also runs for a non-zero status, with an empty list, so the carousel still
				// starts and the detail tab still opens.
				addImgToCarousel(carouselList);
				myDismissDialog();
				// Clicking tab 0 fires mOnCheckedChangeListener, which loads the detail HTML; it
				// has to come after customHtml is assigned above.
				radioButtons[0].performClick();	//第一次执行加载
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}
	/**
	 * 关闭加载进度条
	 */
	private void myDismissDialog(){
		// The guard lets several reply paths call this without checking whether the dialog is
		// showing.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * 添加图片到轮播图
	 * @param carouselList 图片素材url集合
	 */
	private void addImgToCarousel(List<HashMap<String, Object>> carouselList) {
		ImageView mImageView;
		BitmapUtils mBitmapUtils = new BitmapUtils(this);
		// Each image fills the square carousel (MATCH_PARENT with FIT_XY), so images of other
		// proportions are stretched.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < carouselList.size(); i++) {
			String imgURL = (String)carouselList.get(i).get("img_url");
			mImageView = new ImageView(this);
			mImageView.setLayoutParams(params);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mBitmapUtils.display(mImageView, imgURL);
			detailCarousel.addView(mImageView);
		}
		// Playback starts only after every image view has been added.
		detailCarousel.startPlay();
	}
	
	/**
	 * Assigned in initViews and used for the panel's product image only; the carousel uses its own
	 * BitmapUtils.
	 */
	private BitmapUtils pBitmapUtils;

	/**
	 * 获得商品规格
	 * @param productId 商品ID
	 */
	private void getProductGuige(String productId) {
		// Failure here only shows a toast; the loading dialog belongs to the product-info request.
		String URL = "http://www.shop.example/mobile.php?r=site/AppGetspecifications";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("product_id", productId);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, URL,mRequestParams, new RequestCallBack<String>() {
        	@Override
        	public void onSuccess(ResponseInfo<String> responseInfo) {
        		String replyStr = responseInfo.result;
        		productGuigeReplyAnalyse(replyStr);
        	}
        	@Override
        	public void onFailure(HttpException error, String msg) {
        		Toast.makeText(GoodsDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
        	}
        });
	}
	
	/**
	 * 解析商品规格对象
	 * @param replyStr
	 */
	@SuppressWarnings("unchecked")
	private void productGuigeReplyAnalyse(String replyStr) {
		JSONObject jsonObject;
		int status;
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
        } else {
        	try {
        		jsonObject = new JSONObject(replyStr);
        		status = jsonObject.optInt("status");
        		// Expects "root" to be an array of groups, each shaped as {node:{id,text},
        		// childrens:[{id,text,parentId}]}; the specification row is shown only for status
        		// 0.
        		if (status == 0) {
					productSpecification.setVisibility(View.VISIBLE);
        			JSONArray jsonArray = jsonObject.optJSONArray("root");
					List<HashMap<String, Object>> guigeList = new ArrayList<HashMap<String, Object>>();
        			for (int i = 0; i < jsonArray.length(); i++) {
        				JSONObject rJSONObject = jsonArray.optJSONObject(i);
        				JSONObject nJSONObject = rJSONObject.optJSONObject("node");
        				String id = (String) nJSONObject.opt("id");
        				String text = (String) nJSONObject.opt("text");
        				HashMap<String, Object> guigeMap = new HashMap<String, Object>();
        				guigeMap.put("id", id);
        				guigeMap.put("text", text);
        				JSONArray cJSONArray = rJSONObject.optJSONArray("childrens");
        				List<HashMap<String, Object>> guigeItemList = new ArrayList<HashMap<String, Object>>();
        				for (int j = 0; j < cJSONArray.length(); j++) {
        					JSONObject cJSONObject = cJSONArray.optJSONObject(j);
        					String childrenId = (String) cJSONObject.opt("id");
        					String childrenText = (String) cJSONObject.opt("text");
        					String parentId = (String) cJSONObject.opt("parentId");
							HashMap<String, Object> guigeItemMap = new HashMap<String, Object>();
	        				guigeItemMap.put("id", childrenId);
	        				guigeItemMap.put("text", childrenText);
	        				guigeItemMap.put("parentId", parentId);
	        				guigeItemList.add(guigeItemMap);
        				}
        				guigeMap.put("guige_item_list", guigeItemList);
        				guigeList.add(guigeMap);
        			}
        			addGuigeTotalItem(guigeList);
					// Returning here skips the line below, which hides the specification row for
					// any non-zero status.
					return;
				}
        		productSpecification.setVisibility(View.GONE);
        	} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 把商品规格数据 放到一个对象中
	 * @param guigeList 商品规格列表
	 */
	private void addGuigeTotalItem(List<HashMap<String, Object>> guigeList) {
		// One GuigeTotalSortItem is added per group, so the child count of
		// specificationSortContent equals the group count that OnGuigeClick uses to detect a
		// complete selection.
		for (int i = 0; i < guigeList.size(); i++) {
			HashMap<String, Object> guigeMap = guigeList.get(i);
			GuigeTotalSortItem mGuigeTotalSortItem = new GuigeTotalSortItem(this);
			mGuigeTotalSortItem.setOnGuigeClickListener(mOnGuigeClickListener);
			mGuigeTotalSortItem.refresh(i, guigeMap);
			specificationSortContent.addView(mGuigeTotalSortItem);
			List<GuigeItem> childrenItemList = mGuigeTotalSortItem.getGuigeChildrenItems();
			// Collects the options of all groups in one flat list for setChildrenEnabled.
			guigeAllItemList.addAll(childrenItemList);
		}
	}
	
	/**
	 * 判断可选商品规格
	 * @param productId
	 * @param productGuige
	 */
	private void checkOptionalGuige(String productId, String productGuige) {
		// Posts the partial selection (sp, such as ",5,") and expects the ids of the options that
		// are still usable.
		String URL = "http://www.shop.example/mobile.php?r=site/Usable_sp";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("prod_id", productId);
		mRequestParams.addBodyParameter("sp", productGuige);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, URL,mRequestParams, new RequestCallBack<String>() {
        	@Override
        	public void onSuccess(ResponseInfo<String> responseInfo) {
        		String replyStr = responseInfo.result;
        		checkOptionalGuigeReplyAnalyse(replyStr);
        	}
        	@Override
        	public void onFailure(HttpException error, String msg) {
        		Toast.makeText(GoodsDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
        	}
        });
	}
	private void checkOptionalGuigeReplyAnalyse(String replyStr) {
		JSONObject jsonObject;
		int status;
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
        } else {
        	try {
        		jsonObject = new JSONObject(replyStr);
        		status = jsonObject.optInt("status");
        		if (status == 0) {
        			List<String> guigeIdList = new ArrayList<String>();
					JSONArray jsonArray = jsonObject.optJSONArray("root");
        			for (int i = 0; i < jsonArray.length(); i++) {
						// Each entry of "root" must be a String id; any other type fails the cast.
						String guigeId = (String)jsonArray.get(i);
						guigeIdList.add(guigeId);
					}
        			setChildrenEnabled(guigeIdList);
				} else {
					// A non-zero status re-enables every option and gives each one the normal
					// background.
					for (int i = 0; i < guigeAllItemList.size(); i++) {
						GuigeItem mGuigeItem = guigeAllItemList.get(i);
						TextView guigeItem = mGuigeItem.getGuigeItem();
						guigeItem.setEnabled(true);
						guigeItem.setBackgroundResource(R.drawable.guige_item_border_bg_nor);
					}
				}
        	} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Enables the options whose tag id is in the list and keeps a selected option's highlight;
	 * every other option is disabled and greyed out.
	 */
	private void setChildrenEnabled(List<String> guigeIdList) {
		for (int i = 0; i < guigeAllItemList.size(); i++) {
			GuigeItem mGuigeItem = guigeAllItemList.get(i);
			TextView guigeItem = mGuigeItem.getGuigeItem();
			// The option's id is read from its TextView tag.
			String guigeItenId = (String)guigeItem.getTag();
			boolean isOptional = isOptionalGuigeId(guigeItenId, guigeIdList);
			if (isOptional) {
				guigeItem.setEnabled(true);
				if (!mGuigeItem.getIsClickOk()) {
					guigeItem.setBackgroundResource(R.drawable.guige_item_border_bg_nor);
				}
			} else {
				guigeItem.setEnabled(false);
				guigeItem.setBackgroundResource(R.drawable.guige_item_border_bg_enabled);
			}
		}
	}
	
	private boolean isOptionalGuigeId(String guigeItemId, List<String> guigeIdList) {
		// Returns true when the id is in the list, and also for an empty list, because the loop
		// never runs. With the list ["4","6"]: id "6" matches on the second pass and returns true,
		// while "5" ends the loop with false.
		boolean isCz = true;
		for (int i = 0; i < guigeIdList.size(); i++) {
			String guigeId = guigeIdList.get(i);
			if (guigeItemId.equals(guigeId)) {
				isCz = true;
				break;
			}
			isCz = false;
		}
		return isCz;
	}
	
	private void productGuigeDetailHttp(String productId, String productGuige) {
		// Posts a complete selection such as ",3,7,"; the reply carries that combination's stock,
		// price and image.
		String URL = "http://www.shop.example/mobile.php?r=site/Check_sp";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("prod_id", productId);
		mRequestParams.addBodyParameter("sp", productGuige);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, URL,mRequestParams, new RequestCallBack<String>() {
        	@Override
        	public void onSuccess(ResponseInfo<String> responseInfo) {
        		String replyStr = responseInfo.result;
        		productGuigeDetailReplyAnalyse(replyStr);
        	}
        	@Override
        	public void onFailure(HttpException error, String msg) {
        		Toast.makeText(GoodsDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
        	}
        });
	}
	private void productGuigeDetailReplyAnalyse(String replyStr) {
		JSONObject jsonObject;
		int status;
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
        } else {
        	try {
        		jsonObject = new JSONObject(replyStr);
        		status = jsonObject.optInt("status");
        		if (status == 0) {
        			JSONArray jsonArray = jsonObject.optJSONArray("root");
        			// Each entry overwrites the stock, price and image, so the last entry of
        			// "root" wins.
        			for (int i = 0; i < jsonArray.length(); i++) {
        				JSONObject rJSONObject = jsonArray.optJSONObject(i);
        				int total = rJSONObject.optInt("total");
        				String price = (String)rJSONObject.opt("price");
        				String image = (String)rJSONObject.opt("image");
        				String imageUrl = "http://www.shop.example/upload/" + "/product/" + image;
        				goodsTotalInt = total;
        				// Caps the quantity at the new stock: a count of 5 against a stock of 2
        				// becomes 2, and a stock of 0 gives max(0,1) = 1.
        				if (userBuyCount > goodsTotalInt) {
        					userBuyCount = Math.max(goodsTotalInt, 1);
        					buyCount.setText(String.valueOf(userBuyCount));
        					guigeBuyCount.setText(String.valueOf(userBuyCount));
        				}
						pBitmapUtils.display(productImg, imageUrl);
						
        				productPrice.setText("¥" + price);
    					goodsPrice.setText("¥" + price);
    					
    					productTotal.setText(kuCunText + goodsTotalInt + jianText);
    					// The stock is shown both in the panel and on the main page so the two
    					// stay consistent.
    					kuCun.setText(kuCunText + goodsTotalInt + jianText);
    					
        			}
				} 
        	} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * form 0 adds to the cart and form 1 buys at once; the quantity is read from the buyCount
	 * label, which always mirrors userBuyCount.
	 */
	private void addBuyClick(int form) {
		if(!myAccount.hasLogined){
			Intent intentProduct = new Intent(GoodsDetailActivity.this, LoginActivity.class);
			startActivity(intentProduct);
		} else {
			String buyCountStr = buyCount.getText().toString().trim();
			if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(buyCountStr)) {
				mProgressDialog.show();
				// productGuigeId is empty when the selection is incomplete, and the request is
				// still sent in that case.
				addGoodsToCart(productId, buyCountStr, productGuigeId, form);
			} else {
				Toast.makeText(this, "获取数据失败(A01) ", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void addGoodsToCart(String goodsId, String goodsBuyCount, String productGuigeStr, final int form) {
		String URL = "http://www.shop.example/mobile.php?r=site/Addcart";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mRequestParams.addBodyParameter("pid", goodsId);
		mRequestParams.addBodyParameter("count", goodsBuyCount);
		// Another comma is appended here, so ",3,7," is sent as ",3,7,," and an empty selection is
		// sent as ",".
		mRequestParams.addBodyParameter("psp", productGuigeStr+",");
        mHttpUtils.send(HttpRequest.HttpMethod.POST, URL,mRequestParams, new RequestCallBack<String>() {
        	@Override
        	public void onSuccess(ResponseInfo<String> responseInfo) {
        		String replyStr = responseInfo.result;
        		addCartReplyAnalyse(replyStr,form);
        	}
        	@Override
        	public void onFailure(HttpException error, String msg) {
				myDismissDialog();
        		Toast.makeText(GoodsDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
        	}
        });
	}
	private void addCartReplyAnalyse(String replyStr, int form) {
		JSONObject jsonObject;
		int status;
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
        } else {
        	try {
        		jsonObject = new JSONObject(replyStr);
        		status = jsonObject.optInt("status");
        		String statusMsg = (String)jsonObject.opt("statusMsg");
        		if (status == 0) {
        			JSONObject rootObject = jsonObject.optJSONObject("root");
        			String cartId = (String)rootObject.opt("cartid");
        			Intent intentSuccess;
        			// Buy-now passes the single returned cart id, in a list, to order
        			// confirmation; add-to-cart only shows a success toast.
        			if (form == 1) {
        				ArrayList<String> cartidList = new ArrayList<String>();
						cartidList.add(cartId);
						intentSuccess = new Intent(this, ConfirmOrderActivity.class);
						intentSuccess.putExtra("cartid_list", cartidList);
						startActivity(intentSuccess);
					}
        			if (form == 0){
        				Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
        			}
        			
        		} else {
					// For a non-zero status the server's statusMsg is shown as the toast.
					Toast.makeText(this, statusMsg, Toast.LENGTH_SHORT).show();
				}
        		// Dismisses the dialog after both outcomes of a parsed reply; a parse failure
        		// dismisses it in the catch block.
        		myDismissDialog();
        	} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}
	private void myFinish(){
		// Closes the screen through the application's activity registry, where initViews
		// registered it.
		myApplication.finishSingleActivityByClass(this.getClass());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the panel closed, back closes the screen; with it open, only the default handling
		// runs, and finish() below hides the panel instead if it is reached.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(!isShowSpecification)) {
			myFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void finish() {
		// While the panel is showing, a finish request hides the panel and the screen stays open.
		if(!isShowSpecification){
			super.finish();
		} else {
			hideView();
		}
	}
	
}
