/*
 * Shows a block of up to five product cards and up to six category tabs, all filled from lists of
 * string maps, and passes taps on them to a listener supplied by the host. The constructor
 * inflates the layout, and onFirstView binds every child view, hides them all and sizes the cards
 * and the tab panel to half the screen width minus a margin. refresh then shows and fills the
 * slots that have a non-empty id and attaches click handlers. Those handlers call the listener
 * field when tapped, so setOnNotPollutionItemClickListener must have been called before the user
 * taps anything.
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

public class NotPollutionArea extends FrameLayout{
	/**
	 * Root of the inflated layout; every findViewById in onFirstView searches under it.
	 */
	private View layout;
	private LinearLayout notPollutionSortContent;
	private View intPSort01;
	private TextView intPSort01Txt;
	private View intPSort02;
	private TextView intPSort02Txt;
	private View intPSort03;
	private TextView intPSort03Txt;
	private View intPSort04;
	private TextView intPSort04Txt;
	private View intPSort05;
	private TextView intPSort05Txt;
	private View intPSort06;
	private TextView intPSort06Txt;
	private LinearLayout notPItem01;
    private ImageView notPImg01;
    private TextView notPName01;
    private TextView notPInfo01;
    private TextView notPShopPrice01;
    private Button notPShopBuy01;
    private LinearLayout notPItem02;
    private ImageView notPImg02;
    private TextView notPName02;
    private TextView notPInfo02;
    private TextView notPShopPrice02;
    private Button notPShopBuy02;
    private LinearLayout notPItem03;
    private ImageView notPImg03;
    private TextView notPName03;
    private TextView notPInfo03;
    private TextView notPShopPrice03;
    private Button notPShopBuy03;
    private LinearLayout notPItem04;
    private ImageView notPImg04;
    private TextView notPName04;
    private TextView notPInfo04;
    private TextView notPShopPrice04;
    private Button notPShopBuy04;
    private LinearLayout notPEndItem;
    private ImageView notPEndImg;
    private TextView notPEndName;
    private TextView notPEndInfo;
    private TextView notPEndPrice;
    private Button notPEndBuy;
    /**
     * Used only in onFirstView, to convert the 25 dp margin into pixels.
     */
    private ChangeType mChangeType;
    /**
     * Read each time a card, buy button or tab is tapped, so replacing it takes effect for
     * handlers that were attached earlier.
     */
    private OnNotPollutionItemClickListener mOnNotPollutionItemClickListener;
	/**
	 * Inflating with a null parent means the root's layout_* attributes from the XML are not
	 * applied; addView then gives it this FrameLayout's default layout params.
	 */
	public NotPollutionArea(Context context) {
		super(context);
		layout = LayoutInflater.from(context).inflate(
				R.layout.not_pollution_area_layout, null);
		// Must run after inflation, because it looks up every child under layout.
		onFirstView();
		addView(layout);
	}
	/**
	 * Receives a category id from tab taps, the full product map from card taps, and a product id
	 * plus a count string from buy-button taps.
	 */
	public interface OnNotPollutionItemClickListener{
		public void onSortItem(String id);
		public void onSortProductToGoodsDetail(HashMap<String, Object>dataMap);
		public void onLijiPay(String productId,String count);
	}
	/**
	 * Binds the views, then hides every slot so that nothing shows until refresh fills it.
	 */
	private void onFirstView(){
		notPItem01 = (LinearLayout) layout.findViewById(R.id.not_p_item01);
		// Product cards use GONE, so a hidden card takes up no space in the layout.
		notPItem01.setVisibility(View.GONE);
		notPImg01 = (ImageView) layout.findViewById(R.id.not_p_img01);
		notPName01 = (TextView) layout.findViewById(R.id.not_p_name01);
		notPInfo01 = (TextView) layout.findViewById(R.id.not_p_info01);
		notPShopPrice01 = (TextView) layout.findViewById(R.id.not_p_shop_price01);
		notPShopBuy01 = (Button) layout.findViewById(R.id.not_p_shop_buy01);
		notPItem02 = (LinearLayout) layout.findViewById(R.id.not_p_item02);
		notPItem02.setVisibility(View.GONE);
		notPImg02 = (ImageView) layout.findViewById(R.id.not_p_img02);
		notPName02 = (TextView) layout.findViewById(R.id.not_p_name02);
		notPInfo02 = (TextView) layout.findViewById(R.id.not_p_info02);
		notPShopPrice02 = (TextView) layout.findViewById(R.id.not_p_shop_price02);
		notPShopBuy02 = (Button) layout.findViewById(R.id.not_p_shop_buy02);
		notPItem03 = (LinearLayout) layout.findViewById(R.id.not_p_item03);
		notPItem03.setVisibility(View.GONE);
		notPImg03 = (ImageView) layout.findViewById(R.id.not_p_img03);
		notPName03 = (TextView) layout.findViewById(R.id.not_p_name03);
		notPInfo03 = (TextView) layout.findViewById(R.id.not_p_info03);
		notPShopPrice03 = (TextView) layout.findViewById(R.id.not_p_shop_price03);
		notPShopBuy03 = (Button) layout.findViewById(R.id.not_p_shop_buy03);
		notPItem04 = (LinearLayout) layout.findViewById(R.id.not_p_item04);
		notPItem04.setVisibility(View.GONE);
		notPImg04 = (ImageView) layout.findViewById(R.id.not_p_img04);
		notPName04 = (TextView) layout.findViewById(R.id.not_p_name04);
		notPInfo04 = (TextView) layout.findViewById(R.id.not_p_info04);
		notPShopPrice04 = (TextView) layout.findViewById(R.id.not_p_shop_price04);
		notPShopBuy04 = (Button) layout.findViewById(R.id.not_p_shop_buy04);
		notPollutionSortContent = (LinearLayout) layout.findViewById(R.id.not_pollution_sort_content);
		// Stays hidden until refresh receives a non-empty category list.
		notPollutionSortContent.setVisibility(View.GONE);
		intPSort01 = layout.findViewById(R.id.int_p_sort01);

		intPSort02 = layout.findViewById(R.id.int_p_sort02);
	
		intPSort03 = layout.findViewById(R.id.int_p_sort03);
	
		intPSort04 = layout.findViewById(R.id.int_p_sort04);
	
		intPSort05 = layout.findViewById(R.id.int_p_sort05);
		
		intPSort06 = layout.findViewById(R.id.int_p_sort06);
		// Tabs use INVISIBLE rather than GONE, so a hidden tab keeps its place and the visible
		// tabs do not shift position.
		intPSort01.setVisibility(View.INVISIBLE);
		intPSort02.setVisibility(View.INVISIBLE);
		intPSort03.setVisibility(View.INVISIBLE);
		intPSort04.setVisibility(View.INVISIBLE);
		intPSort05.setVisibility(View.INVISIBLE);
		intPSort06.setVisibility(View.INVISIBLE);
		intPSort01Txt = (TextView) layout.findViewById(R.id.int_p_sort01_txt);
		intPSort02Txt = (TextView) layout.findViewById(R.id.int_p_sort02_txt);
		intPSort03Txt = (TextView) layout.findViewById(R.id.int_p_sort03_txt);
		intPSort04Txt = (TextView) layout.findViewById(R.id.int_p_sort04_txt);
		intPSort05Txt = (TextView) layout.findViewById(R.id.int_p_sort05_txt);
		intPSort06Txt = (TextView) layout.findViewById(R.id.int_p_sort06_txt);
		notPEndItem= (LinearLayout) layout.findViewById(R.id.not_p_end_item);
		notPEndItem.setVisibility(View.GONE);
		notPEndImg= (ImageView) layout.findViewById(R.id.not_p_end_img);
		notPEndName  = (TextView) layout.findViewById(R.id.not_p_end_name);
		notPEndInfo  = (TextView) layout.findViewById(R.id.not_p_end_info);
		notPEndPrice  = (TextView) layout.findViewById(R.id.not_p_end_price);
		notPEndBuy = (Button) layout.findViewById(R.id.not_p_end_buy);
		
		
		mChangeType = new ChangeType(getContext());
		// This margin is subtracted from the screen width before halving it, so that two columns
		// fit side by side.
		int delwidth = mChangeType.dip2px(25);
		
		// Uses the width of the whole display, not the width given to this view by its parent.
		WindowManager wManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		
		int widthSys = outMetrics.widthPixels;
		ViewGroup.LayoutParams wuLp01 = notPItem01.getLayoutParams();
		// Example: on a 1080 px screen, if dip2px(25) returns 75, the width is (1080 - 75) / 2 =
		// 502 px, because integer division drops the .5.
		wuLp01.width = (widthSys - delwidth)/2;
		notPItem01.setLayoutParams(wuLp01);
		
		ViewGroup.LayoutParams wuLp02 = notPItem02.getLayoutParams();
		wuLp02.width = (widthSys - delwidth)/2;
		notPItem02.setLayoutParams(wuLp02);
		
		ViewGroup.LayoutParams wuLp03 = notPItem03.getLayoutParams();
		wuLp03.width = (widthSys - delwidth)/2;
		notPItem03.setLayoutParams(wuLp03);
		
		ViewGroup.LayoutParams wuLp04 = notPItem04.getLayoutParams();
		wuLp04.width = (widthSys - delwidth)/2;
		notPItem04.setLayoutParams(wuLp04);
		
		ViewGroup.LayoutParams wuLpEnd = notPEndItem.getLayoutParams();
		wuLpEnd.width = (widthSys - delwidth)/2;
		notPEndItem.setLayoutParams(wuLpEnd);
		
		ViewGroup.LayoutParams wuLpSortContent = notPollutionSortContent.getLayoutParams();
		wuLpSortContent.width = (widthSys - delwidth)/2;
		// The height is set in raw pixels and is not passed through dip2px, unlike the width
		// margin.
		wuLpSortContent.height = 522;
		notPollutionSortContent.setLayoutParams(wuLpSortContent);
	}
	/**
	 * Fills slots by list position. Slots beyond the length of either list are left untouched, so
	 * they keep whatever they showed after the previous call.
	 */
	public void refresh(List<HashMap<String, Object>> wuList,List<HashMap<String, Object>> caterList){
		
		// Indexes 0 to 3 fill cards 1 to 4, and every index from 4 up writes the end card. When
		// there are more than five entries, the last of them decides what the end card shows.
		for (int i = 0; i < wuList.size(); i++) {
			final HashMap<String, Object> dataMap = wuList.get(i);
			// Each value is cast to String, so a non-String value under one of these keys throws
			// ClassCastException.
			final String id = (String) dataMap.get("id");
			final String title = (String) dataMap.get("title");
			final String description = (String) dataMap.get("description");
			final String image = (String) dataMap.get("image");
			final String price = (String) dataMap.get("price");
			// The relative image path is appended to a fixed base address. A null image turns into
			// the text "null" at the end of the URL.
			String imageUrl = "http://www.shop.example" + image;
			if(i == 0){
				// A null or empty id hides the card, even if other fields are present.
				if(TextUtils.isEmpty(id)){
					notPItem01.setVisibility(View.GONE);
				}else{
					notPItem01.setVisibility(View.VISIBLE);
					notPName01.setText(title);
					notPInfo01.setText(description);
					// String concatenation turns a null price into "¥null".
					notPShopPrice01.setText("¥"+price);
					// A new BitmapUtils is created for every card on every refresh. It loads the
					// image from the network into the ImageView.
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					// 加载网络图片
					mBitmapUtils.display(notPImg01, imageUrl);
					// dataMap is final, so the click handler keeps this entry's map and passes the
					// whole map on to onSortProductToGoodsDetail.
					notPItem01.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});
					
					notPShopBuy01.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The product id goes first, and the count is always
							// "1".
							mOnNotPollutionItemClickListener.onLijiPay(id, "1");
						}
					});
				}
			}else if(i == 1){
				// Same steps as the first card, using the views of the second card.
				if(TextUtils.isEmpty(id)){
					notPItem02.setVisibility(View.GONE);
				}else{
					notPItem02.setVisibility(View.VISIBLE);
					notPName02.setText(title);
					notPInfo02.setText(description);
					notPShopPrice02.setText("¥"+price);
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					// 加载网络图片
					mBitmapUtils.display(notPImg02, imageUrl);
					notPItem02.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});
					notPShopBuy02.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onLijiPay(id, "1");
						}
					});
				}
			}else if(i == 2){
				// Same steps as the first card, using the views of the third card.
				if(TextUtils.isEmpty(id)){
					notPItem03.setVisibility(View.GONE);
				}else{
					notPItem03.setVisibility(View.VISIBLE);
					notPName03.setText(title);
					notPInfo03.setText(description);
					notPShopPrice03.setText("¥"+price);
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					// 加载网络图片
					mBitmapUtils.display(notPImg03, imageUrl);
					notPItem03.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});
					notPShopBuy03.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onLijiPay(id, "1");
						}
					});
				}
			}else if(i == 3){
				// Same steps as the first card, using the views of the fourth card.
				if(TextUtils.isEmpty(id)){
					notPItem04.setVisibility(View.GONE);
				}else{
					notPItem04.setVisibility(View.VISIBLE);
					notPName04.setText(title);
					notPInfo04.setText(description);
					notPShopPrice04.setText("¥"+price);
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					// 加载网络图片
					mBitmapUtils.display(notPImg04, imageUrl);
					notPItem04.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});
					notPShopBuy04.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onLijiPay(id, "1");
						}
					});
				}
			}else{
				// Reached for index 4 and above. Each later entry overwrites the end card, and an
				// empty id at a later index hides it again.
				if(TextUtils.isEmpty(id)){
					notPEndItem.setVisibility(View.GONE);
				}else{
					notPEndItem.setVisibility(View.VISIBLE);
					notPEndName.setText(title);
					notPEndInfo.setText(description);
					notPEndPrice.setText("¥"+price);
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					// 加载网络图片
					mBitmapUtils.display(notPEndImg, imageUrl);
					notPEndItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});
					notPEndBuy.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onLijiPay(id, "1");
						}
					});
				}
			}
		}
		// The visibility of the panel depends only on whether the list is empty. A list whose ids
		// are all empty still shows the panel, with every tab invisible.
		if(caterList.size() == 0){
			notPollutionSortContent.setVisibility(View.GONE);
		}else{
			notPollutionSortContent.setVisibility(View.VISIBLE);
		}
		// Indexes 0 to 4 fill tabs 1 to 5, and index 5 and above all write tab 6.
		for (int i = 0; i < caterList.size(); i++) {
			HashMap<String, Object> caterMap = caterList.get(i);
			// Only the id is captured by the click handler. stitle is used once, for the tab's
			// label.
			final String id = (String) caterMap.get("id");
			String stitle = (String) caterMap.get("stitle");
			
			if(i == 0){
				if(TextUtils.isEmpty(id)){
					// An empty id makes the tab invisible but keeps its space, matching the
					// initial state set in onFirstView.
					intPSort01.setVisibility(View.INVISIBLE);
				}else{
					intPSort01.setVisibility(View.VISIBLE);
					intPSort01Txt.setText(stitle);
					intPSort01.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onSortItem(id);
						}
					});
				}
			}else if(i == 1){
				if(TextUtils.isEmpty(id)){
					intPSort02.setVisibility(View.INVISIBLE);
				}else{
					intPSort02.setVisibility(View.VISIBLE);
					intPSort02Txt.setText(stitle);
					intPSort02.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onSortItem(id);
						}
					});
				}
			}else if(i == 2){
				if(TextUtils.isEmpty(id)){
					intPSort03.setVisibility(View.INVISIBLE);
				}else{
					intPSort03.setVisibility(View.VISIBLE);
					intPSort03Txt.setText(stitle);
					intPSort03.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onSortItem(id);
						}
					});
				}
			}else if(i == 3){
				if(TextUtils.isEmpty(id)){
					intPSort04.setVisibility(View.INVISIBLE);
				}else{
					intPSort04.setVisibility(View.VISIBLE);
					intPSort04Txt.setText(stitle);
					intPSort04.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onSortItem(id);
						}
					});
				}
			}else if(i == 4){
				if(TextUtils.isEmpty(id)){
					intPSort05.setVisibility(View.INVISIBLE);
				}else{
					intPSort05.setVisibility(View.VISIBLE);
					intPSort05Txt.setText(stitle);
					intPSort05.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onSortItem(id);
						}
					});
				}
			}else{
				// Reached for index 5 and above, so with more than six categories the last entry
				// decides tab 6.
				if(TextUtils.isEmpty(id)){
					intPSort06.setVisibility(View.INVISIBLE);
				}else{
					intPSort06.setVisibility(View.VISIBLE);
					intPSort06Txt.setText(stitle);
					intPSort06.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnNotPollutionItemClickListener.onSortItem(id);
						}
					});
				}
			}
		}
	
	}
	/**
	 * Replaces any earlier listener. Handlers attached by refresh read this field only when
	 * tapped, so calling this after refresh still works.
	 */
	public void setOnNotPollutionItemClickListener(OnNotPollutionItemClickListener onNotPollutionItemClickListener){
		mOnNotPollutionItemClickListener = onNotPollutionItemClickListener;
	}
}
