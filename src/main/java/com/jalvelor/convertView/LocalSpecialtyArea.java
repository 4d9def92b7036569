/*
 * Lays out a local specialty section with up to four product cards, one end card, and a panel of
 * up to six category slots. The constructor inflates the layout, and onFirstView looks up every
 * view, hides all the cards, the panel and the slots, and sizes the cards to half the screen width
 * less a margin. refresh runs onFirstView again as a reset. It then maps each product in wuList to
 * a card by index and each category in caterList to a slot by index, filling in text and images
 * and wiring clicks. A card click opens the product detail, a buy button click places an order and
 * a slot click picks a category, each through the OnLocalSpecialtyItemClickListener.
 */
package com.jalvelor.convertView;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.jalvelor.activity.R;
import com.jalvelor.tools.ChangeType;

import java.util.HashMap;
import java.util.List;

/**
 * 本地特色专区
 */
public class LocalSpecialtyArea extends FrameLayout {
	
	/**
	 * Root of the inflated layout; every view lookup in onFirstView goes through it, and it is
	 * added as this frame's child.
	 */
	private View layout;
	
	private LinearLayout localSpecialtyItem01;
	private ImageView localSpecialtyImg01;
	private TextView localSpecialtyName01;
	private TextView localSpecialtyInfo01;
	private TextView localSpecialtyShopPrice01;
	private Button localSpecialtyShopBuy01;
	private LinearLayout localSpecialtyItem02;
	private ImageView localSpecialtyImg02;
	private TextView localSpecialtyName02;
	private TextView localSpecialtyInfo02;
	private TextView localSpecialtyShopPrice02;
	private Button localSpecialtyShopBuy02;
	private LinearLayout localSpecialtyItem03;
	private ImageView localSpecialtyImg03;
	private TextView localSpecialtyName03;
	private TextView localSpecialtyInfo03;
	private TextView localSpecialtyShopPrice03;
	private Button localSpecialtyShopBuy03;
	private LinearLayout localSpecialtyItem04;
	private ImageView localSpecialtyImg04;
	private TextView localSpecialtyName04;
	private TextView localSpecialtyInfo04;
	private TextView localSpecialtyShopPrice04;
	private Button localSpecialtyShopBuy04;
	
	/**
	 * Panel that holds the six category slots; refresh shows it only when caterList has at least
	 * one entry.
	 */
	private LinearLayout localTcSortContent;
	
	/**
	 * Each slot is a plain View that takes the click, with a separate TextView for its label.
	 */
	private View localSpecialtySort01;
	private TextView localSpecialtySort01Txt;
	private View localSpecialtySort02;
	private TextView localSpecialtySort02Txt;
	private View localSpecialtySort03;
	private TextView localSpecialtySort03Txt;
	private View localSpecialtySort04;
	private TextView localSpecialtySort04Txt;
	private View localSpecialtySort05;
	private TextView localSpecialtySort05Txt;
	private View localSpecialtySort06;
	private TextView localSpecialtySort06Txt;
	
	private LinearLayout localSpecialtyEndItem;
	private ImageView localSpecialtyEndImg;
	private TextView localSpecialtyEndName;
	private TextView localSpecialtyEndInfo;
	private TextView localSpecialtyEndPrice;
	private Button localSpecialtyEndBuy;
	
	/**
	 * Used here only for dip2px when computing the card width margin.
	 */
	private ChangeType mChangeType;

	public LocalSpecialtyArea(Context context) {
		
		super(context);
		
		layout = LayoutInflater.from(context).inflate(R.layout.local_specialy_area_layout, null);
		
		// onFirstView only needs layout, not this frame, so it can run before addView.
		onFirstView();
		
		addView(layout);
		
	}
	
	/**
	 * Runs in the constructor and again at the start of every refresh. Each run looks every view
	 * up again, hides it, and reapplies the widths, which gives refresh a clean state to fill.
	 */
	@SuppressWarnings("deprecation")
	private void onFirstView() {
		
		localSpecialtyItem01 = (LinearLayout) layout.findViewById(R.id.local_specialty_item01);
		// Cards use GONE so an unused card takes no room in the grid.
		localSpecialtyItem01.setVisibility(View.GONE);
		localSpecialtyImg01 = (ImageView) layout.findViewById(R.id.local_specialty_img01);
		localSpecialtyName01 = (TextView) layout.findViewById(R.id.local_specialty_name01);
		localSpecialtyInfo01 = (TextView) layout.findViewById(R.id.local_specialty_info01);
		localSpecialtyShopPrice01 = (TextView) layout.findViewById(R.id.local_specialty_shop_price01);
		localSpecialtyShopBuy01 = (Button) layout.findViewById(R.id.local_specialty_shop_buy01);
		
		localSpecialtyItem02 = (LinearLayout) layout.findViewById(R.id.local_specialty_item02);
		localSpecialtyItem02.setVisibility(View.GONE);
		localSpecialtyImg02 = (ImageView) layout.findViewById(R.id.local_specialty_img02);
		localSpecialtyName02 = (TextView) layout.findViewById(R.id.local_specialty_name02);
		localSpecialtyInfo02 = (TextView) layout.findViewById(R.id.local_specialty_info02);
		localSpecialtyShopPrice02 = (TextView) layout.findViewById(R.id.local_specialty_shop_price02);
		localSpecialtyShopBuy02 = (Button) layout.findViewById(R.id.local_specialty_shop_buy02);
		
		localSpecialtyItem03 = (LinearLayout) layout.findViewById(R.id.local_specialty_item03);
		localSpecialtyItem03.setVisibility(View.GONE);
		localSpecialtyImg03 = (ImageView) layout.findViewById(R.id.local_specialty_img03);
		localSpecialtyName03 = (TextView) layout.findViewById(R.id.local_specialty_name03);
		localSpecialtyInfo03 = (TextView) layout.findViewById(R.id.local_specialty_info03);
		localSpecialtyShopPrice03 = (TextView) layout.findViewById(R.id.local_specialty_shop_price03);
		localSpecialtyShopBuy03 = (Button) layout.findViewById(R.id.local_specialty_shop_buy03);
		
		localSpecialtyItem04 = (LinearLayout) layout.findViewById(R.id.local_specialty_item04);
		localSpecialtyItem04.setVisibility(View.GONE);
		localSpecialtyImg04 = (ImageView) layout.findViewById(R.id.local_specialty_img04);
		localSpecialtyName04 = (TextView) layout.findViewById(R.id.local_specialty_name04);
		localSpecialtyInfo04 = (TextView) layout.findViewById(R.id.local_specialty_info04);
		localSpecialtyShopPrice04 = (TextView) layout.findViewById(R.id.local_specialty_shop_price04);
		localSpecialtyShopBuy04 = (Button) layout.findViewById(R.id.local_specialty_shop_buy04);
		
		localTcSortContent = (LinearLayout) layout.findViewById(R.id.local_tc_sort_content);
		localTcSortContent.setVisibility(View.GONE);
		
		localSpecialtySort01 = layout.findViewById(R.id.local_specialty_sort01);
		localSpecialtySort02 = layout.findViewById(R.id.local_specialty_sort02);
		localSpecialtySort03 = layout.findViewById(R.id.local_specialty_sort03);
		localSpecialtySort04 = layout.findViewById(R.id.local_specialty_sort04);
		localSpecialtySort05 = layout.findViewById(R.id.local_specialty_sort05);
		localSpecialtySort06 = layout.findViewById(R.id.local_specialty_sort06);
		
		// Slots use INVISIBLE rather than GONE, so an empty slot keeps its place and the filled
		// slots do not shift position.
		localSpecialtySort01.setVisibility(View.INVISIBLE);
		localSpecialtySort02.setVisibility(View.INVISIBLE);
		localSpecialtySort03.setVisibility(View.INVISIBLE);
		localSpecialtySort04.setVisibility(View.INVISIBLE);
		localSpecialtySort05.setVisibility(View.INVISIBLE);
		localSpecialtySort06.setVisibility(View.INVISIBLE);
		
		localSpecialtySort01Txt = (TextView) layout.findViewById(R.id.local_specialty_sort01_txt);
		localSpecialtySort02Txt = (TextView) layout.findViewById(R.id.local_specialty_sort02_txt);
		localSpecialtySort03Txt = (TextView) layout.findViewById(R.id.local_specialty_sort03_txt);
		localSpecialtySort04Txt = (TextView) layout.findViewById(R.id.local_specialty_sort04_txt);
		localSpecialtySort05Txt = (TextView) layout.findViewById(R.id.local_specialty_sort05_txt);
		localSpecialtySort06Txt = (TextView) layout.findViewById(R.id.local_specialty_sort06_txt);
		
		localSpecialtyEndItem = (LinearLayout) layout.findViewById(R.id.local_specialty_end_item);
		localSpecialtyEndItem.setVisibility(View.GONE);
		localSpecialtyEndImg = (ImageView) layout.findViewById(R.id.local_specialty_end_img);
		localSpecialtyEndName = (TextView) layout.findViewById(R.id.local_specialty_end_name);
		localSpecialtyEndInfo = (TextView) layout.findViewById(R.id.local_specialty_end_info);
		localSpecialtyEndPrice = (TextView) layout.findViewById(R.id.local_specialty_end_price);
		localSpecialtyEndBuy = (Button) layout.findViewById(R.id.local_specialty_end_buy);
		
		// A new ChangeType is created on every run of this method.
		mChangeType = new ChangeType(getContext());
		
		// The margin is given in dip and converted to pixels, while widthSys is the full display
		// width in pixels.
		int delwidth = mChangeType.dip2px(25);
		WindowManager wManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		int widthSys = outMetrics.widthPixels;
		
		ViewGroup.LayoutParams lp01 = localSpecialtyItem01.getLayoutParams();
		// Each card gets half of what is left after the margin. For example, if dip2px(25) returns
		// 75 on a screen 1080 pixels wide, each card is (1080 - 75) / 2 = 502 pixels wide, with
		// integer division dropping any half pixel.
		lp01.width = (widthSys - delwidth) / 2;
		localSpecialtyItem01.setLayoutParams(lp01);
		
		ViewGroup.LayoutParams lp02 = localSpecialtyItem02.getLayoutParams();
		lp02.width = (widthSys - delwidth) / 2;
		localSpecialtyItem02.setLayoutParams(lp02);
		
		ViewGroup.LayoutParams lp03 = localSpecialtyItem03.getLayoutParams();
		lp03.width = (widthSys - delwidth) / 2;
		localSpecialtyItem03.setLayoutParams(lp03);
		
		ViewGroup.LayoutParams lp04 = localSpecialtyItem04.getLayoutParams();
		lp04.width = (widthSys - delwidth) / 2;
		localSpecialtyItem04.setLayoutParams(lp04);
		
		ViewGroup.LayoutParams lpEnd = localSpecialtyEndItem.getLayoutParams();
		lpEnd.width = (widthSys - delwidth) / 2;
		localSpecialtyEndItem.setLayoutParams(lpEnd);
		
		ViewGroup.LayoutParams lpSortContent = localTcSortContent.getLayoutParams();
		lpSortContent.width = (widthSys - delwidth) / 2;
		// The panel takes the same width as a card, but its height is a fixed value assigned
		// directly in pixels.
		lpSortContent.height = 522;
		localTcSortContent.setLayoutParams(lpSortContent);
		
	}
	
	/**
	 * wuList fills the product cards and caterList fills the category slots. Every card and slot is
	 * hidden first (onFirstView), so those past the end of either list stay hidden.
	 */
	public void refresh(List<HashMap<String, Object>> wuList, List<HashMap<String, Object>> caterList) {
		
		// Resets every card, slot and the panel to hidden before filling, so nothing shown by an
		// earlier refresh stays visible unless this data fills it again.
		onFirstView();
		
		// wuList must not be null. An empty list leaves all five cards hidden.
		for (int i = 0; i < wuList.size(); i++) {
			final HashMap<String, Object> dataMap = wuList.get(i);
			final String id = (String) dataMap.get("id");
			final String title = (String) dataMap.get("title");
			String description = (String) dataMap.get("description");
			String image = (String) dataMap.get("image");
			final String price = (String) dataMap.get("price");
			// The map's image value is a path, appended to a fixed host prefix to form the URL.
			String imageUrl = "http://www.shop.example" + image;
			
			// Indices 0 to 3 go to the four grid cards, and every later index goes to the end
			// card. With six products, index 4 fills the end card and index 5 then overwrites it;
			// if index 5 has an empty id, the end card is hidden again.
			if (i == 0) {
				
				// TextUtils.isEmpty treats a null id like an empty one, so a product without an id
				// keeps its card hidden.
				if (TextUtils.isEmpty(id)) {
					localSpecialtyItem01.setVisibility(View.GONE);
				}else{
					localSpecialtyItem01.setVisibility(View.VISIBLE);
					localSpecialtyName01.setText(title);
					localSpecialtyInfo01.setText(description);
					// The price string is shown exactly as given, only prefixed with the yuan
					// sign.
					localSpecialtyShopPrice01.setText("¥" + price);
					
					// A new BitmapUtils is created for each card that is shown, and it loads the
					// image into that card's ImageView.
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(localSpecialtyImg01, imageUrl);
					
					// The handlers capture this iteration's final dataMap and id, so each card
					// reports its own product even after the loop has moved on.
					localSpecialtyItem01.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});
					
					localSpecialtyShopBuy01.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The buy button always asks for quantity "1".
							mOnLocalSpecialtyItemClickListener.onLijiPay(id, "1");
						}
					});
					
				}
				
			}else if (i == 1) {
				
				if (TextUtils.isEmpty(id)) {
					localSpecialtyItem02.setVisibility(View.GONE);
				}else{
					// Cards two to four repeat the first card's steps, each with its own views.
					localSpecialtyItem02.setVisibility(View.VISIBLE);
					localSpecialtyName02.setText(title);
					localSpecialtyInfo02.setText(description);
					localSpecialtyShopPrice02.setText("¥" + price);
					
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(localSpecialtyImg02, imageUrl);
					
					localSpecialtyItem02.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});
					
					localSpecialtyShopBuy02.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onLijiPay(id, "1");
						}
					});
					
				}
				
			}else if (i == 2) {
				
				if (TextUtils.isEmpty(id)) {
					localSpecialtyItem03.setVisibility(View.GONE);
				}else{
					localSpecialtyItem03.setVisibility(View.VISIBLE);
					localSpecialtyName03.setText(title);
					localSpecialtyInfo03.setText(description);
					localSpecialtyShopPrice03.setText("¥" + price);
					
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(localSpecialtyImg03, imageUrl);
					
					localSpecialtyItem03.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});
					
					localSpecialtyShopBuy03.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onLijiPay(id, "1");
						}
					});
					
				}
				
			}else if (i == 3) {
				
				if (TextUtils.isEmpty(id)) {
					localSpecialtyItem04.setVisibility(View.GONE);
				}else{
					localSpecialtyItem04.setVisibility(View.VISIBLE);
					localSpecialtyName04.setText(title);
					localSpecialtyInfo04.setText(description);
					localSpecialtyShopPrice04.setText("¥" + price);
					
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(localSpecialtyImg04, imageUrl);
					
					localSpecialtyItem04.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});
					
					localSpecialtyShopBuy04.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onLijiPay(id, "1");
						}
					});
					
				}
				
			}else{
				
				// The end card takes every product from index 4 on, so only the last of them
				// decides its final content and visibility.
				if (TextUtils.isEmpty(id)) {
					localSpecialtyEndItem.setVisibility(View.GONE);
				}else{
					localSpecialtyEndItem.setVisibility(View.VISIBLE);
					localSpecialtyEndName.setText(title);
					localSpecialtyEndInfo.setText(description);
					localSpecialtyEndPrice.setText("¥" + price);
					
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(localSpecialtyEndImg, imageUrl);
					
					localSpecialtyEndItem.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});
					
					localSpecialtyEndBuy.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onLijiPay(id, "1");
						}
					});
					
				}
				
			}
			
		}
		
		// The panel shows whenever the list is non-empty, even if every entry has an empty id. For
		// example, two categories without ids give a visible panel with all six slots invisible.
		if (caterList.size() == 0) {
			localTcSortContent.setVisibility(View.GONE);
		}else{
			localTcSortContent.setVisibility(View.VISIBLE);
		}
		
		// Same index mapping as the products: indices 0 to 4 go to slots one to five, and every
		// later index goes to slot six, each overwriting the one before.
		for (int i = 0; i < caterList.size(); i++) {
			HashMap<String, Object> caterMap = caterList.get(i);
			
			final String id = (String) caterMap.get("id");
			// The slot label comes from the "stitle" key, and only the id is passed back on click.
			String stitle = (String) caterMap.get("stitle");
			
			if (i == 0) {
				
				// A category with an empty or null id leaves its slot invisible, but it still
				// counts toward showing the panel.
				if (TextUtils.isEmpty(id)) {
					localSpecialtySort01.setVisibility(View.INVISIBLE);
				}else{
					localSpecialtySort01.setVisibility(View.VISIBLE);
					
					localSpecialtySort01Txt.setText(stitle);
					
					localSpecialtySort01.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onSortItem(id);
						}
					});
					
				}
				
			}else if (i == 1) {
				
				if (TextUtils.isEmpty(id)) {
					localSpecialtySort02.setVisibility(View.INVISIBLE);
				}else{
					localSpecialtySort02.setVisibility(View.VISIBLE);
					
					localSpecialtySort02Txt.setText(stitle);
					
					localSpecialtySort02.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onSortItem(id);
						}
					});
					
				}
				
			}else if (i == 2) {
				
				if (TextUtils.isEmpty(id)) {
					localSpecialtySort03.setVisibility(View.INVISIBLE);
				}else{
					localSpecialtySort03.setVisibility(View.VISIBLE);
					
					localSpecialtySort03Txt.setText(stitle);
					
					localSpecialtySort03.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onSortItem(id);
						}
					});
					
				}
				
			}else if (i == 3) {
				
				if (TextUtils.isEmpty(id)) {
					localSpecialtySort04.setVisibility(View.INVISIBLE);
				}else{
					localSpecialtySort04.setVisibility(View.VISIBLE);
					
					localSpecialtySort04Txt.setText(stitle);
					
					localSpecialtySort04.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onSortItem(id);
						}
					});
					
				}
				
			}else if (i == 4) {
				
				if (TextUtils.isEmpty(id)) {
					localSpecialtySort05.setVisibility(View.INVISIBLE);
				}else{
					localSpecialtySort05.setVisibility(View.VISIBLE);
					
					localSpecialtySort05Txt.setText(stitle);
					
					localSpecialtySort05.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onSortItem(id);
						}
					});
					
				}
				
			}else{
				
				// Slot six serves index 5 and every index after it.
				if (TextUtils.isEmpty(id)) {
					localSpecialtySort06.setVisibility(View.INVISIBLE);
				}else{
					localSpecialtySort06.setVisibility(View.VISIBLE);
					
					localSpecialtySort06Txt.setText(stitle);
					
					localSpecialtySort06.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnLocalSpecialtyItemClickListener.onSortItem(id);
						}
					});
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * The listener is called from every card, buy button and slot handler without a null check, so
	 * it must be set before the user can click anything refresh has shown.
	 */
	public void setOnLocalSpecialtyItemClickListener(OnLocalSpecialtyItemClickListener listener) {
		mOnLocalSpecialtyItemClickListener = listener;
    }
    
    private OnLocalSpecialtyItemClickListener mOnLocalSpecialtyItemClickListener;

	/**
	 * Callbacks that this view raises; it does no navigation or ordering itself.
	 */
	public interface OnLocalSpecialtyItemClickListener {
		
		/**
		 * Receives the clicked card's whole product map, the same one refresh read its fields
		 * from.
		 */
		void onSortProductToGoodsDetail(HashMap<String, Object> dataMap);
		/**
		 * Receives the product id and the quantity as a string, which this class always sends as
		 * "1".
		 */
		void onLijiPay(String id, String quantity);
		/**
		 * Receives the id of the clicked category slot.
		 */
		void onSortItem(String id);
		
	}
	
}
