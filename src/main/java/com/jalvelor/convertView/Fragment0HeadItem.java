/*
 * Builds the top section of a home screen from one inflated layout: a rotating banner, eight
 * shortcut buttons, one ad image shown in two places, a four-slot flash-sale block and a four-slot
 * featured-farm block. The constructor finds every child view, wires the shortcut buttons and the
 * "more" view to two shared click handlers, then starts four independent POST requests. Each
 * success callback passes the reply text to a parser, which appends maps to a list field and then
 * calls a refresh method that copies those maps into fixed slots. Clicks go out through two
 * listener interfaces that the host sets with the setters.
 */
package com.jalvelor.convertView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.AbPlayView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FrameLayout only to hold the inflated layout as its single child; the content inside
 * arrives later from the network callbacks.
 */
public class Fragment0HeadItem extends FrameLayout {
	
	/**
	 * Banner view; its pages are the ImageViews added in carouselReplyAnalyse, and getAbPlayView
	 * hands it to the host.
	 */
	private AbPlayView titleCarousel;
	/**
	 * Banner image URLs in reply order; entries are only appended and never removed.
	 */
	private List<String> carouselList = new ArrayList<String>();

	/*** 01 = btn **/
	private View sortBtn, shopCart, marketsBtn, specialtyBtn, jalveLorBtn,
			nutritionPackageBtn, integrationLyBtn, userCenterBtn;
	/*** 01 END ***/
	/*** 保存Ab广告的 list ***/
	private List<HashMap<String, Object>> abImgList = new ArrayList<HashMap<String, Object>>();
	/*** 01 = 限时抢购 **/
	private List<HashMap<String, Object>> xsqgList = new ArrayList<HashMap<String, Object>>();
	private int xsPidInt;
	private int xsCidInt;
	private TextView panicBuyTitle;
	private View panicBuyBtn01;
	private ImageView panicBuyImg01;
	private TextView panicBuyName01;
	private TextView panicBuyInfo01;
	private View panicBuyBtn02;
	private ImageView panicBuyImg02;
	private TextView panicBuyName02;
	private TextView panicBuyInfo02;
	private View panicBuyBtn03;
	private ImageView panicBuyImg03;
	private TextView panicBuyName03;
	private TextView panicBuyInfo03;
	private View panicBuyBtn04;
	private ImageView panicBuyImg04;
	private TextView panicBuyName04;
	private TextView panicBuyInfo04;
	/**
	 * The same ad URL is loaded into this view and into marketAdImg, so both places show one
	 * picture.
	 */
	private ImageView panicBuyAbImg; // 广告图，和marketAdImg共用
	/*** 01 END ***/

	/*** 02 = 精选农庄 **/
	private List<HashMap<String, Object>> jxMarketsList = new ArrayList<HashMap<String, Object>>();
	private int jxPidInt;
	private int jxCidInt;
	private TextView marketTitle;
	private View marketMore;
	private View marketBtn01;
	private ImageView marketImg01;
	private TextView marketName01;
	private TextView marketInfo01;
	private View marketBtn02;
	private ImageView marketImg02;
	private TextView marketName02;
	private TextView marketInfo02;
	private View marketBtn03;
	private ImageView marketImg03;
	private TextView marketName03;
	private TextView marketInfo03;
	private View marketBtn04;
	private ImageView marketImg04;
	private TextView marketName04;
	private TextView marketInfo04;
	private ImageView marketAdImg; // 广告图，和panicBuyAbImg共用
	/*** 02 END ***/

	/*** HeadItem点击接口 ***/
	public interface OnHeadItemClickListener {
		/**
		 * Each method matches one of the eight header buttons; m01OnClickListener picks the method
		 * by the clicked view's id.
		 */
		public void onSort();

		public void onShopCart();

		public void onMarketst();

		public void onSpecialty();

		public void onJalveLor();

		public void onNutritionPackag();

		public void onIntegrationLy();

		public void onUserCenter();
	}

	/*** BodyItem点击接口 ***/
	public interface OnBodyClickListener {
		/**
		 * Receives the whole parsed flash-sale map: id, shop_id, title, description, image, price
		 * and cost as strings, and total and buycount as Integer.
		 */
		public void onPanicBuy(HashMap<String, Object> dataMap);

		public void onMarketMore();

		/**
		 * Receives the id string of the featured farm whose slot was clicked.
		 */
		public void onMarket(String id);
	}

	/**
	 * Stays null until setOnHeadItemClickListener runs, and m01OnClickListener calls it directly,
	 * so it must be set before any header button can be clicked.
	 */
	private OnHeadItemClickListener mOnHeadItemClickListener;
	/**
	 * Must be set before the "more" view or any filled slot is clicked, because the click handlers
	 * call it directly.
	 */
	private OnBodyClickListener mOnBodyClickListener;

	public void setOnHeadItemClickListener(OnHeadItemClickListener l) {
		mOnHeadItemClickListener = l;
	}

	public void setOnBodyClickListener(OnBodyClickListener l) {
		mOnBodyClickListener = l;
	}

	public Fragment0HeadItem(Context context) {
		super(context);
		// Inflated with a null parent, so the root's layout attributes are not resolved against
		// this frame; the root is attached with addView at the end of the constructor.
		View v = LayoutInflater.from(context).inflate(
				R.layout.fragment0_head_item_layout, null);
		/*** Carousel轮播广告id ***/
		titleCarousel = (AbPlayView) v.findViewById(R.id.title_carousel);
		/*** 01 = id **/
		sortBtn = v.findViewById(R.id.sort_btn);
		shopCart = v.findViewById(R.id.shop_cart);
		marketsBtn = v.findViewById(R.id.markets_btn);
		specialtyBtn = v.findViewById(R.id.specialty_btn);
		// All eight header buttons share one listener, which tells them apart by view id.
		sortBtn.setOnClickListener(m01OnClickListener);
		shopCart.setOnClickListener(m01OnClickListener);
		marketsBtn.setOnClickListener(m01OnClickListener);
		specialtyBtn.setOnClickListener(m01OnClickListener);
		/*** 02 = id **/
		jalveLorBtn = v.findViewById(R.id.xc_shop_btn);
		nutritionPackageBtn = v.findViewById(R.id.nutrition_package_btn);
		integrationLyBtn = v.findViewById(R.id.integration_ly_btn);
		userCenterBtn = v.findViewById(R.id.user_center_btn);
		jalveLorBtn.setOnClickListener(m01OnClickListener);
		nutritionPackageBtn.setOnClickListener(m01OnClickListener);
		integrationLyBtn.setOnClickListener(m01OnClickListener);
		userCenterBtn.setOnClickListener(m01OnClickListener);
		/*** 03 = id ***/
		panicBuyTitle = (TextView) v.findViewById(R.id.panic_buy_title);
		// Slot buttons get click listeners only in refreshXsqgItemData, so they do nothing until
		// the flash-sale reply has been parsed.
		panicBuyBtn01 = v.findViewById(R.id.panic_buy_btn01);
		panicBuyImg01 = (ImageView) v.findViewById(R.id.panic_buy_img01);
		panicBuyName01 = (TextView) v.findViewById(R.id.panic_buy_name01);
		panicBuyInfo01 = (TextView) v.findViewById(R.id.panic_buy_info01);
		panicBuyBtn02 = v.findViewById(R.id.panic_buy_btn02);
		panicBuyImg02 = (ImageView) v.findViewById(R.id.panic_buy_img02);
		panicBuyName02 = (TextView) v.findViewById(R.id.panic_buy_name02);
		panicBuyInfo02 = (TextView) v.findViewById(R.id.panic_buy_info02);
		panicBuyBtn03 = v.findViewById(R.id.panic_buy_btn03);
		panicBuyImg03 = (ImageView) v.findViewById(R.id.panic_buy_img03);
		panicBuyName03 = (TextView) v.findViewById(R.id.panic_buy_name03);
		panicBuyInfo03 = (TextView) v.findViewById(R.id.panic_buy_info03);
		panicBuyBtn04 = v.findViewById(R.id.panic_buy_btn04);
		panicBuyImg04 = (ImageView) v.findViewById(R.id.panic_buy_img04);
		panicBuyName04 = (TextView) v.findViewById(R.id.panic_buy_name04);
		panicBuyInfo04 = (TextView) v.findViewById(R.id.panic_buy_info04);
		panicBuyAbImg = (ImageView) v.findViewById(R.id.panic_buy_ab_img); // 广告图，和marketAdImg共用
		/*** 04 = id ***/
		marketTitle = (TextView) v.findViewById(R.id.market_title);
		marketMore = v.findViewById(R.id.market_more);
		// Only the "more" view uses m02OnClickListener; the four farm slots get their own
		// listeners after data arrives.
		marketMore.setOnClickListener(m02OnClickListener);
		marketBtn01 = v.findViewById(R.id.market_btn01);
		marketImg01 = (ImageView) v.findViewById(R.id.market_img01);
		marketName01 = (TextView) v.findViewById(R.id.market_name01);
		marketInfo01 = (TextView) v.findViewById(R.id.market_info01);
		marketBtn02 = v.findViewById(R.id.market_btn02);
		marketImg02 = (ImageView) v.findViewById(R.id.market_img02);
		marketName02 = (TextView) v.findViewById(R.id.market_name02);
		marketInfo02 = (TextView) v.findViewById(R.id.market_info02);
		marketBtn03 = v.findViewById(R.id.market_btn03);
		marketImg03 = (ImageView) v.findViewById(R.id.market_img03);
		marketName03 = (TextView) v.findViewById(R.id.market_name03);
		marketInfo03 = (TextView) v.findViewById(R.id.market_info03);
		marketBtn04 = v.findViewById(R.id.market_btn04);
		marketImg04 = (ImageView) v.findViewById(R.id.market_img04);
		marketName04 = (TextView) v.findViewById(R.id.market_name04);
		marketInfo04 = (TextView) v.findViewById(R.id.market_info04);
		marketAdImg = (ImageView) v.findViewById(R.id.market_ad_img); // 广告图，和panicBuyAbImg共用
		
		// Each request fills its own part of the header, so the four replies can arrive in any
		// order.
		refreshCarousel();
		getHttpAbStatic();
		getHttpXianShiQiangBuy();
		getHttpJingXuanMarket();
		// Attaches the inflated layout as this frame's only child.
		addView(v);
	}

	/**
	 * 刷新顶部轮播广告
	 */
	private void refreshCarousel() {
		// Sent with no body; the reply is expected to be a JSON object whose root array lists
		// banner entries.
		String CAROUSEL_URL = "http://www.shop.example/mobile.php?r=site/Ads_lunbo";
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, CAROUSEL_URL,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String replyStr = responseInfo.result;
						carouselReplyAnalyse(replyStr);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only the library's message is shown; the banner gets no pages
						// and is not started.
						Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 解析轮播广告提交之后返回的数据
	 * 
	 * @param replyStr
	 */
	private void carouselReplyAnalyse(String replyStr) {
		// A null or empty reply shows a toast and leaves the banner empty and unstarted.
		if (TextUtils.isEmpty(replyStr)) {
			Toast.makeText(getContext(), "返回数据为空", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// getJSONArray throws JSONException when root is missing or not an array; the
				// catch below logs it, and startPlay is never reached.
				JSONArray jsonArray = jsonObject.getJSONArray("root");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.optJSONObject(i);
					String imgUrl = json.optString("imgUrl");
					String merchantId = json.optString("merchantId");
					String url = json.optString("url");
					// Only the image URL is stored, and entry order becomes page order.
					carouselList.add(imgUrl);
				}
				
				// One BitmapUtils instance loads every page image into its ImageView.
				BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
				// One params object is shared by all pages, so each page fills the banner.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				
				for(int i = 0; i < carouselList.size(); i++){
					String imgURL = carouselList.get(i);
					ImageView mImageView = new ImageView(getContext());  
					mImageView.setLayoutParams(params);
					// FIT_XY stretches each picture to the banner's size without keeping its
					// aspect ratio.
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					mBitmapUtils.display(mImageView, imgURL);
					titleCarousel.addView(mImageView);  //动态添加图片视图
				}
				
				// Rotation starts only after all pages are added; an empty root array still
				// reaches this call, with no pages added.
				titleCarousel.startPlay(); // 开启轮播
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得Carousel轮播广告
	 * @return:
	 */
	public AbPlayView getAbPlayView() {
		// Returns the banner view itself, so the host acts on the same instance this class fills.
		return titleCarousel;
	}

	/**
	 * 获得ab静态广告
	 */
	private void getHttpAbStatic() {
		String URL = "http://www.shop.example/mobile.php?r=site/Ads_img";
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				abStaticReplyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure both ad images keep whatever visibility the layout gives them.
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 解析广告提交之后返回的数据
	 * 
	 * @param replyStr
	 */
	private void abStaticReplyAnalyse(String replyStr) {
		if (TextUtils.isEmpty(replyStr)) {
			Toast.makeText(getContext(), "返回数据为空", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// optInt returns 0 when status is missing, so a reply with no status is handled as
				// a success.
				int status = jsonObject.optInt("status");
				if (status == 0) {
					// Each root entry becomes a map holding imgUrl, merchantId as an int (0 when
					// missing) and url.
					JSONArray rJSONArray = jsonObject.optJSONArray("root");
					int i = 0;
					for (; i < rJSONArray.length(); i++) {
						JSONObject json = rJSONArray.optJSONObject(i);
						// opt returns the raw JSON value, so the cast needs imgUrl to be a JSON
						// string or absent.
						String imgUrl = (String) json.opt("imgUrl");
						int merchantId = json.optInt("merchantId");
						String url = (String) json.opt("url");
						HashMap<String, Object> abMap = new HashMap<String, Object>();
						abMap.put("imgUrl", imgUrl);
						abMap.put("merchantId", merchantId);
						abMap.put("url", url);
						abImgList.add(abMap);
					}
				}
				// Runs whatever the status; with a nonzero status the images come from entries
				// already in abImgList, if any.
				setAbImgData(abImgList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 刷新广告图的方法
	 * @param abList
	 */
	private void setAbImgData(List<HashMap<String, Object>> abList) {
		// A null list hides both ad images; an empty list skips the loop and leaves their
		// visibility unchanged.
		if (abList == null) {
			panicBuyAbImg.setVisibility(View.GONE); // 广告图，和marketAdImg共用
			marketAdImg.setVisibility(View.GONE); // 广告图，和panicBuyAbImg共用
		} else {
			// Every entry points both ad images at its own picture, so with entries A then B both
			// views are last asked to load B.
			for (int i = 0; i < abList.size(); i++) {
				HashMap<String, Object> abMap = abList.get(i);
				String imgUrl = (String) abMap.get("imgUrl");
				// Unboxing needs merchantId to have been stored as an Integer, which
				// abStaticReplyAnalyse does through optInt.
				int merchantId = (Integer) abMap.get("merchantId");
				String url = (String) abMap.get("url");

				BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
				mBitmapUtils.display(panicBuyAbImg, imgUrl); // 刷新广告图，和marketAdImg共用
				mBitmapUtils.display(marketAdImg, imgUrl); // 刷新广告图，和panicBuyAbImg共用
				panicBuyAbImg.setVisibility(View.VISIBLE); // 广告图，和marketAdImg共用
				marketAdImg.setVisibility(View.VISIBLE); // 广告图，和panicBuyAbImg共用
			}
		}
	}

	/**
	 * 获得限时抢购
	 */
	private void getHttpXianShiQiangBuy() {
		String URL = "http://www.shop.example/mobile.php?r=site/xianshi";
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				xSBuyReplyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the four flash-sale slots keep their layout defaults and stay
				// unclickable.
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 解析限时抢购提交之后返回的数据
	 * 
	 * @param replyStr
	 */
	private void xSBuyReplyAnalyse(String replyStr) {
		if (TextUtils.isEmpty(replyStr)) {
			Toast.makeText(getContext(), "返回数据为空", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// As with the ad reply, a missing status reads as 0 and counts as success.
				int status = jsonObject.optInt("status");
				if (status == 0) {
					// root must be an object holding three arrays, csc, tdc and xc; they are read
					// with the same field handling and appended to xsqgList in that order.
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					JSONArray cscJSONArray = rJSONObject.optJSONArray("csc");
					int i = 0;
					for (; i < cscJSONArray.length(); i++) {
						JSONObject json = cscJSONArray.optJSONObject(i);
						String id = json.optString("id");
						String shop_id = json.optString("shop_id");
						String title = json.optString("title");
						String description = json.optString("description");
						String image = json.optString("image");
						String price = json.optString("price");
						String cost = json.optString("cost");
						String total = json.optString("total");
						String buycount = json.optString("buycount");
						HashMap<String, Object> xsqgMap = new HashMap<String, Object>();
						xsqgMap.put("id", id);
						xsqgMap.put("shop_id", shop_id);
						xsqgMap.put("title", title);
						xsqgMap.put("description", description);
						xsqgMap.put("image", image);
						xsqgMap.put("price", price);
						xsqgMap.put("cost", cost);
						// total and buycount are stored as Integer, so they must be decimal digit
						// text; any other text makes Integer.valueOf throw.
						xsqgMap.put("total", Integer.valueOf(total));
						xsqgMap.put("buycount", Integer.valueOf(buycount));
						xsqgList.add(xsqgMap);
					}

					// Reuses the counter from the csc loop; each loop resets it to 0 first.
					JSONArray tdcJSONArray = rJSONObject.optJSONArray("tdc");
					for (i = 0; i < tdcJSONArray.length(); i++) {
						JSONObject json = tdcJSONArray.optJSONObject(i);
						String id = json.optString("id");
						String shop_id = json.optString("shop_id");
						String title = json.optString("title");
						String description = json.optString("description");
						String image = json.optString("image");
						String price = json.optString("price");
						String cost = json.optString("cost");
						String total = json.optString("total");
						String buycount = json.optString("buycount");
						HashMap<String, Object> xsqgMap = new HashMap<String, Object>();
						xsqgMap.put("id", id);
						xsqgMap.put("shop_id", shop_id);
						xsqgMap.put("title", title);
						xsqgMap.put("description", description);
						xsqgMap.put("image", image);
						xsqgMap.put("price", price);
						xsqgMap.put("cost", cost);
						xsqgMap.put("total", Integer.valueOf(total));
						xsqgMap.put("buycount", Integer.valueOf(buycount));
						xsqgList.add(xsqgMap);
					}

					// Entries from xc come last, so they reach the highest list indexes and
					// therefore the last slot written.
					JSONArray xcJSONArray = rJSONObject.optJSONArray("xc");
					for (i = 0; i < xcJSONArray.length(); i++) {
						JSONObject json = xcJSONArray.optJSONObject(i);
						String id = json.optString("id");
						String shop_id = json.optString("shop_id");
						String title = json.optString("title");
						String description = json.optString("description");
						String image = json.optString("image");
						String price = json.optString("price");
						String cost = json.optString("cost");
						String total = json.optString("total");
						String buycount = json.optString("buycount");
						HashMap<String, Object> xsqgMap = new HashMap<String, Object>();
						xsqgMap.put("id", id);
						xsqgMap.put("shop_id", shop_id);
						xsqgMap.put("title", title);
						xsqgMap.put("description", description);
						xsqgMap.put("image", image);
						xsqgMap.put("price", price);
						xsqgMap.put("cost", cost);
						xsqgMap.put("total", Integer.valueOf(total));
						xsqgMap.put("buycount", Integer.valueOf(buycount));
						xsqgList.add(xsqgMap);
					}

				}
				// Runs whatever the status; with a nonzero status the slots are filled from
				// entries already in xsqgList.
				refreshXsqgItemData(xsqgList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 刷新限时抢购的item的值
	 * @param dataList
	 */
	private void refreshXsqgItemData(List<HashMap<String, Object>> dataList) {
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				// Declared final so the slot's click listener can capture this entry's map; a
				// later entry landing on the same slot replaces that listener.
				final HashMap<String, Object> dataMap = dataList.get(i);
				String image = (String) dataMap.get("image");
				// image is a path appended to the site base address; an empty image still yields
				// the bare base address.
				String imageUrl = "http://www.shop.example/" + image;
				String title = (String) dataMap.get("title");
				String description = (String) dataMap.get("description");
				// The list index picks the slot: 0 goes to slot 01, 1 to slot 02, 2 to slot 04,
				// and every later index to slot 03. With five entries, indexes 3 and 4 both write
				// slot 03, so it ends on index 4.
				if (i == 0) {
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(panicBuyImg01, imageUrl);
					panicBuyName01.setText(title);
					panicBuyInfo01.setText(description);
					panicBuyBtn01.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hands over the whole map rather than just the id, so the receiver
							// can read price, cost and counts.
							mOnBodyClickListener.onPanicBuy(dataMap);
						}
					});
					
				} else if (i == 1) {
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(panicBuyImg02, imageUrl);
					panicBuyName02.setText(title);
					panicBuyInfo02.setText(description);
					panicBuyBtn02.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnBodyClickListener.onPanicBuy(dataMap);
						}
					});
				} else if (i == 2) {
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(panicBuyImg04, imageUrl);
					panicBuyName04.setText(title);
					panicBuyInfo04.setText(description);
					panicBuyBtn04.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnBodyClickListener.onPanicBuy(dataMap);
						}
					});
					
				} else { // i >= 3
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(panicBuyImg03, imageUrl);
					panicBuyName03.setText(title);
					panicBuyInfo03.setText(description);
					panicBuyBtn03.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnBodyClickListener.onPanicBuy(dataMap);
						}
					});
				}
			}
		}
	}

	/**
	 * 获得精选农庄
	 */
	private void getHttpJingXuanMarket() {
		String URL = "http://www.shop.example/mobile.php?r=site/Selectmark";
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				jxMarketReplyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the four farm slots keep their layout defaults and stay unclickable.
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 解析精选农庄提交之后返回的数据
	 * 
	 * @param replyStr
	 */
	private void jxMarketReplyAnalyse(String replyStr) {
		if (TextUtils.isEmpty(replyStr)) {
			Toast.makeText(getContext(), "返回数据为空", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				
				// root holds farm objects under four fixed keys, read in a fixed order, so a
				// status of 0 always adds exactly four maps.
				if (status == 0) {
					HashMap<String, Object> xcMap;
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					// The count of 4 matches the four fixed keys and the four layout slots.
					for (int i = 0; i < 4; i++) {
						String id, name, image, stitle;
						if (i == 0) {
							// optJSONObject returns null for a missing key, so each of the four
							// keys must be present as an object for the reads below.
							JSONObject xcJSONObject = rJSONObject.optJSONObject("2");
							// Values are cast to String, so id, name, image and stitle must be
							// JSON strings or absent.
							id = (String) xcJSONObject.opt("id");
							name = (String) xcJSONObject.opt("name");
							image = (String) xcJSONObject.opt("image");
							stitle = (String) xcJSONObject.opt("stitle");
							xcMap = new HashMap<String, Object>();
							xcMap.put("id", id);
							xcMap.put("name", name);
							xcMap.put("image", image);
							xcMap.put("stitle", stitle);
						} else if (i == 1) {
							JSONObject xcJSONObject = rJSONObject.optJSONObject("124");
							id = (String) xcJSONObject.opt("id");
							name = (String) xcJSONObject.opt("name");
							image = (String) xcJSONObject.opt("image");
							stitle = (String) xcJSONObject.opt("stitle");
							xcMap = new HashMap<String, Object>();
							xcMap.put("id", id);
							xcMap.put("name", name);
							xcMap.put("image", image);
							xcMap.put("stitle", stitle);
						} else if (i == 2) {
							JSONObject xcJSONObject = rJSONObject.optJSONObject("129");
							id = (String) xcJSONObject.opt("id");
							name = (String) xcJSONObject.opt("name");
							image = (String) xcJSONObject.opt("image");
							stitle = (String) xcJSONObject.opt("stitle");
							xcMap = new HashMap<String, Object>();
							xcMap.put("id", id);
							xcMap.put("name", name);
							xcMap.put("image", image);
							xcMap.put("stitle", stitle);
						} else { // i = 3
							JSONObject xcJSONObject = rJSONObject.optJSONObject("138");
							id = (String) xcJSONObject.opt("id");
							name = (String) xcJSONObject.opt("name");
							image = (String) xcJSONObject.opt("image");
							stitle = (String) xcJSONObject.opt("stitle");
							xcMap = new HashMap<String, Object>();
							xcMap.put("id", id);
							xcMap.put("name", name);
							xcMap.put("image", image);
							xcMap.put("stitle", stitle);
						}
						// Every branch above assigns xcMap, so this add always stores the map
						// built in this pass.
						jxMarketsList.add(xcMap);
					}
				}
				// Runs whatever the status; with a nonzero status the slots come from maps already
				// in jxMarketsList.
				refreshJxMarketItemData(jxMarketsList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 刷新 精选农庄的item 的值
	 * @param dataList
	 */
	private void refreshJxMarketItemData(List<HashMap<String, Object>> dataList) {
		if (dataList != null) {
			// One loader serves all four slots, while the flash-sale refresh creates one per
			// entry.
			BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
			for (int i = 0; i < dataList.size(); i++) {
				final HashMap<String, Object> dataMap = dataList.get(i);
				// Declared final so the slot's click listener can report this id to onMarket.
				final String id = (String) dataMap.get("id");
				String image = (String) dataMap.get("image");
				String imageUrl = "http://www.shop.example/" + image;
				String name = (String) dataMap.get("name");
				String stitle = (String) dataMap.get("stitle");
				String description = (String) dataMap.get("description");
				// The index picks the slot: 0 goes to slot 04, 1 to 01, 2 to 02 and 3 to 03, so
				// the object under the first key read in jxMarketReplyAnalyse appears in slot 04.
				if (i == 0) {
					mBitmapUtils.display(marketImg04, imageUrl);
					marketName04.setText(name);
					// The farm's stitle fills the info text.
					marketInfo04.setText(stitle);
					marketBtn04.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnBodyClickListener.onMarket(id);
						}
					});
					
				} else if (i == 1) {
					mBitmapUtils.display(marketImg01, imageUrl);
					marketName01.setText(name);
					marketInfo01.setText(stitle);
					marketBtn01.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnBodyClickListener.onMarket(id);
						}
					});
				} else if (i == 2) {
					mBitmapUtils.display(marketImg02, imageUrl);
					marketName02.setText(name);
					marketInfo02.setText(stitle);
					marketBtn02.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnBodyClickListener.onMarket(id);
						}
					});
					
				} else { // i = 3
					mBitmapUtils.display(marketImg03, imageUrl);
					marketName03.setText(name);
					marketInfo03.setText(stitle);
					marketBtn03.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnBodyClickListener.onMarket(id);
						}
					});
				}
			}
		}
	}

	/*** HeadItem点击监听 **/
	private View.OnClickListener m01OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each of the eight header ids maps to one listener method; any other id falls to
			// default and is ignored.
			switch (v.getId()) {
			case R.id.sort_btn:
				mOnHeadItemClickListener.onSort();
				break;
			case R.id.shop_cart:
				mOnHeadItemClickListener.onShopCart();
				break;
			case R.id.markets_btn:
				mOnHeadItemClickListener.onMarketst();
				break;
			case R.id.specialty_btn:
				mOnHeadItemClickListener.onSpecialty();
				break;
			// The view with id xc_shop_btn is held as jalveLorBtn and maps to onJalveLor.
			case R.id.xc_shop_btn:
				mOnHeadItemClickListener.onJalveLor();
				break;
			case R.id.nutrition_package_btn:
				mOnHeadItemClickListener.onNutritionPackag();
				break;
			case R.id.integration_ly_btn:
				mOnHeadItemClickListener.onIntegrationLy();
				break;
			case R.id.user_center_btn:
				mOnHeadItemClickListener.onUserCenter();
				break;
			default:
				break;
			}
		}
	};

	/*** BodyItem点击监听 **/
	private View.OnClickListener m02OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the "more" view is registered with this handler, so market_more is the only id
			// it acts on.
			switch (v.getId()) {
			case R.id.market_more:
				mOnBodyClickListener.onMarketMore();
				break;
			default:
				break;
			}
		}
	};
}
