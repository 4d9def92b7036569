/*
 * Builds a storefront panel from one inflated layout holding three product blocks and a six-cell
 * category grid. The constructor inflates the layout, onFirstView looks up every child, hides them
 * and sizes each block to half the screen width, and only then is the layout attached. refresh
 * fills the blocks and the grid from two lists of string maps, shows the filled ones and binds
 * click handlers that forward to the single registered OnAquaticItemClickListener. The listener is
 * read at click time, so it can be set after refresh but must be set before the user taps.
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

public class AquaticArea extends FrameLayout {

	private LinearLayout aquaticItem01;
	private ImageView aquaticImg01;
	private TextView aquaticName01;
	private TextView aquaticInfo01;
	private TextView aquaticShopPrice01;
	private Button aquaticShopBuy01;

	private LinearLayout aquaticItem02;
	private ImageView aquaticImg02;
	private TextView aquaticName02;
	private TextView aquaticInfo02;
	private TextView aquaticShopPrice02;
	private Button aquaticShopBuy02;

	private LinearLayout sortItemContent;
	private View aquaticSort01;
	private TextView aquaticSort01Txt;
	private View aquaticSort02;
	private TextView aquaticSort02Txt;
	private View aquaticSort03;
	private TextView aquaticSort03Txt;
	private View aquaticSort04;
	private TextView aquaticSort04Txt;
	private View aquaticSort05;
	private TextView aquaticSort05Txt;
	private View aquaticSort06;
	private TextView aquaticSort06Txt;

	private LinearLayout aquaticEndItem;
	private ImageView aquaticEndImg;
	private TextView aquaticEndName;
	private TextView aquaticEndInfo;
	private TextView aquaticEndPrice;
	private Button aquaticEndBuy;

	private ChangeType mChangeType;

	/**
	 * Root of the inflated layout; onFirstView looks up every child through it, so it must be
	 * assigned before that call.
	 */
	private View layout;

	public AquaticArea(Context context) {
		super(context);
		// Inflated with no parent, so the XML root's own layout params are not applied; the root
		// becomes this frame's child only in the constructor's last step.
		layout = LayoutInflater.from(context).inflate(
				R.layout.aquatic_area_layout, null);
		// Children are looked up, hidden and sized while the layout is still detached, so addView
		// attaches it with everything already hidden.
		onFirstView();
		addView(layout);
	}

	private void onFirstView() {

		aquaticItem01 = (LinearLayout) layout.findViewById(R.id.aquatic_item01);
		// Product blocks start GONE and take no space until refresh finds a non-empty id for them.
		aquaticItem01.setVisibility(View.GONE);
		aquaticImg01 = (ImageView) layout.findViewById(R.id.aquatic_img01);
		aquaticName01 = (TextView) layout.findViewById(R.id.aquatic_name01);
		aquaticInfo01 = (TextView) layout.findViewById(R.id.aquatic_info01);
		aquaticShopPrice01 = (TextView) layout
				.findViewById(R.id.aquatic_shop_price01);
		aquaticShopBuy01 = (Button) layout.findViewById(R.id.aquatic_shop_buy01);
		aquaticItem02 = (LinearLayout) layout.findViewById(R.id.aquatic_item02);
		aquaticItem02.setVisibility(View.GONE);
		aquaticImg02 = (ImageView) layout.findViewById(R.id.aquatic_img02);
		aquaticName02 = (TextView) layout.findViewById(R.id.aquatic_name02);
		aquaticInfo02 = (TextView) layout.findViewById(R.id.aquatic_info02);
		aquaticShopPrice02 = (TextView) layout
				.findViewById(R.id.aquatic_shop_price02);
		aquaticShopBuy02 = (Button) layout.findViewById(R.id.aquatic_shop_buy02);

		sortItemContent = (LinearLayout) layout
				.findViewById(R.id.sort_item_content);
		sortItemContent.setVisibility(View.GONE);
		aquaticSort01 = layout.findViewById(R.id.aquatic_sort01);
		aquaticSort02 = layout.findViewById(R.id.aquatic_sort02);
		aquaticSort03 = layout.findViewById(R.id.aquatic_sort03);
		aquaticSort04 = layout.findViewById(R.id.aquatic_sort04);
		aquaticSort05 = layout.findViewById(R.id.aquatic_sort05);
		aquaticSort06 = layout.findViewById(R.id.aquatic_sort06);
		
		// Category cells use INVISIBLE rather than GONE, so an unfilled cell still occupies its
		// slot, while the whole grid container stays GONE until refresh sees categories.
		aquaticSort01.setVisibility(View.INVISIBLE);
		aquaticSort02.setVisibility(View.INVISIBLE);
		aquaticSort03.setVisibility(View.INVISIBLE);
		aquaticSort04.setVisibility(View.INVISIBLE);
		aquaticSort05.setVisibility(View.INVISIBLE);
		aquaticSort06.setVisibility(View.INVISIBLE);
		
		
		aquaticSort01Txt = (TextView) layout
				.findViewById(R.id.aquatic_sort01_txt);
		aquaticSort02Txt = (TextView) layout
				.findViewById(R.id.aquatic_sort02_txt);
		aquaticSort03Txt = (TextView) layout
				.findViewById(R.id.aquatic_sort03_txt);
		aquaticSort04Txt = (TextView) layout
				.findViewById(R.id.aquatic_sort04_txt);
		aquaticSort05Txt = (TextView) layout
				.findViewById(R.id.aquatic_sort05_txt);
		aquaticSort06Txt = (TextView) layout
				.findViewById(R.id.aquatic_sort06_txt);
		aquaticEndItem = (LinearLayout) layout
				.findViewById(R.id.aquatic_end_item);
		aquaticEndItem.setVisibility(View.GONE);
		aquaticEndImg = (ImageView) layout.findViewById(R.id.aquatic_end_img);
		aquaticEndName = (TextView) layout.findViewById(R.id.aquatic_end_name);
		aquaticEndInfo = (TextView) layout.findViewById(R.id.aquatic_end_info);
		aquaticEndPrice = (TextView) layout
				.findViewById(R.id.aquatic_end_price);
		aquaticEndBuy = (Button) layout.findViewById(R.id.aquatic_end_buy);

		// Created here because it needs the context; in this class it is used only for the margin
		// conversion below.
		mChangeType = new ChangeType(getContext());

		// Total horizontal margin, passed through dip2px and subtracted once from the screen width
		// before halving.
		int delwidth = mChangeType.dip2px(25);
		WindowManager wManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		// Full display width in pixels, read from the default display because this view has not
		// been measured yet.
		int widthSys = outMetrics.widthPixels;

		// each block takes half of the screen width minus the margins
		ViewGroup.LayoutParams aquaticLp01 = aquaticItem01
				.getLayoutParams();
		// Integer division: with a 1080 pixel screen and a 75 pixel margin, each block gets (1080
		// - 75) / 2 = 502 pixels, with the half pixel dropped.
		aquaticLp01.width = (widthSys - delwidth) / 2;
		// The params are set back on the view so that it picks up the new width.
		aquaticItem01.setLayoutParams(aquaticLp01);

		ViewGroup.LayoutParams aquaticLp02 = aquaticItem02
				.getLayoutParams();
		aquaticLp02.width = (widthSys - delwidth) / 2;
		aquaticItem02.setLayoutParams(aquaticLp02);

		ViewGroup.LayoutParams aquaticLpEnd = aquaticEndItem
				.getLayoutParams();
		aquaticLpEnd.width = (widthSys - delwidth) / 2;
		aquaticEndItem.setLayoutParams(aquaticLpEnd);

		ViewGroup.LayoutParams aquaticLpSortContent = sortItemContent
				.getLayoutParams();
		aquaticLpSortContent.width = (widthSys - delwidth) / 2;
		// The height is a fixed raw pixel count, not converted through dip2px like the margin, so
		// it does not scale with screen density.
		aquaticLpSortContent.height = 522;
		sortItemContent.setLayoutParams(aquaticLpSortContent);
	}

	/**
	 * Matches list entries to views by index. waterList indices 0 and 1 fill the two top blocks
	 * and every later index fills the end block; caterList indices 0 to 4 fill cells one to five
	 * and every later index fills the sixth. An entry whose id is null or empty hides its view.
	 * Views that no entry reaches keep whatever state an earlier call left them in.
	 */
	public void refresh(List<HashMap<String, Object>> waterList,
			List<HashMap<String, Object>> caterList) {
		for (int i = 0; i < waterList.size(); i++) {
			// Final so the click handlers below can capture this entry and hand the whole map to
			// the listener.
			final HashMap<String, Object> dataMap = waterList.get(i);
			// Values are cast to String, so a non-string value under any of these keys makes
			// refresh throw ClassCastException.
			final String id = (String) dataMap.get("id");
			String title = (String) dataMap.get("title");
			String description = (String) dataMap.get("description");
			String image = (String) dataMap.get("image");
			String price = (String) dataMap.get("price");

			// The image value is treated as a path and appended to a fixed host prefix.
			String imageUrl = "http://www.petmall.example" + image;

			if (i == 0) {

				if (TextUtils.isEmpty(id)) {// 为空时
					aquaticItem01.setVisibility(View.GONE);
				} else {
					aquaticItem01.setVisibility(View.VISIBLE);
					aquaticName01.setText(title);
					aquaticInfo01.setText(description);
					// The price string is shown as given after a currency sign; it is not parsed
					// or formatted here.
					aquaticShopPrice01.setText("¥" + price);
					// Each filled block gets its own loader instance, which loads imageUrl into
					// that block's image view.
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(aquaticImg01, imageUrl);

					aquaticItem01.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnAquaticItemClickListener
									.onSortProductToGoodsDetail(dataMap);
						}
					});

					aquaticShopBuy01.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The buy button requests a quantity of "1" for this entry's id; the
							// other two buy buttons do the same.
							mOnAquaticItemClickListener.onLijiPay(id, "1");
						}
					});
				}

			} else if (i == 1) {

				if (TextUtils.isEmpty(id)) {// 为空时
					aquaticItem02.setVisibility(View.GONE);
				} else {
					aquaticItem02.setVisibility(View.VISIBLE);
					aquaticName02.setText(title);
					aquaticInfo02.setText(description);
					aquaticShopPrice02.setText("¥" + price);
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(aquaticImg02, imageUrl);

					aquaticItem02.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnAquaticItemClickListener
									.onSortProductToGoodsDetail(dataMap);
						}
					});

					aquaticShopBuy02.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnAquaticItemClickListener.onLijiPay(id, "1");
						}
					});
				}

			} else {

				// Reached for every index from 2 upward, so each later entry overwrites the end
				// block's text and handlers, and only the last one remains.
				if (TextUtils.isEmpty(id)) {// 为空时
					aquaticEndItem.setVisibility(View.GONE);
				} else {
					aquaticEndItem.setVisibility(View.VISIBLE);
					aquaticEndName.setText(title);
					aquaticEndInfo.setText(description);
					aquaticEndPrice.setText("¥" + price);
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(aquaticEndImg, imageUrl);

					aquaticEndItem.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnAquaticItemClickListener
									.onSortProductToGoodsDetail(dataMap);
						}
					});

					aquaticEndBuy.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnAquaticItemClickListener.onLijiPay(id, "1");
						}
					});
				}
			}
		}

		// The grid container is shown whenever at least one category exists, even if every entry
		// has an empty id and all its cells stay invisible.
		if (caterList.size() == 0) {
			sortItemContent.setVisibility(View.GONE);
		} else {
			sortItemContent.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < caterList.size(); i++) {
			HashMap<String, Object> caterMap = caterList.get(i);
			final String id = (String) caterMap.get("id");
			String stitle = (String) caterMap.get("stitle");

			if (i == 0) {
				if (TextUtils.isEmpty(id)) {// 为空时
					aquaticSort01.setVisibility(View.INVISIBLE);
				} else {
					aquaticSort01.setVisibility(View.VISIBLE);
					aquaticSort01Txt.setText(stitle);
					aquaticSort01.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only the category id reaches the listener, whereas product clicks
							// pass the whole map.
							mOnAquaticItemClickListener.onSortItem(id);
						}
					});
				}

			} else if (i == 1) {
				if (TextUtils.isEmpty(id)) {// 为空时
					aquaticSort02.setVisibility(View.INVISIBLE);
				} else {
					aquaticSort02.setVisibility(View.VISIBLE);
					aquaticSort02Txt.setText(stitle);
					aquaticSort02.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnAquaticItemClickListener.onSortItem(id);
						}
					});
				}

			} else if (i == 2) {
				if (TextUtils.isEmpty(id)) {// 为空时
					aquaticSort03.setVisibility(View.INVISIBLE);
				} else {
					aquaticSort03.setVisibility(View.VISIBLE);
					aquaticSort03Txt.setText(stitle);
					aquaticSort03.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnAquaticItemClickListener.onSortItem(id);
						}
					});
				}

			} else if (i == 3) {
				if (TextUtils.isEmpty(id)) {// 为空时
					aquaticSort04.setVisibility(View.INVISIBLE);
				} else {
					aquaticSort04.setVisibility(View.VISIBLE);
					aquaticSort04Txt.setText(stitle);
					aquaticSort04.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnAquaticItemClickListener.onSortItem(id);
						}
					});
				}

			} else if (i == 4) {
				if (TextUtils.isEmpty(id)) {// 为空时
					aquaticSort05.setVisibility(View.INVISIBLE);
				} else {
					aquaticSort05.setVisibility(View.VISIBLE);
					aquaticSort05Txt.setText(stitle);
					aquaticSort05.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnAquaticItemClickListener.onSortItem(id);
						}
					});
				}

			} else {
				// Covers index 5 and every higher index, so extra categories overwrite the sixth
				// cell in turn.
				if (TextUtils.isEmpty(id)) {// 为空时
					aquaticSort06.setVisibility(View.INVISIBLE);
				} else {
					aquaticSort06.setVisibility(View.VISIBLE);
					aquaticSort06Txt.setText(stitle);
					aquaticSort06.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnAquaticItemClickListener.onSortItem(id);
						}
					});
				}

			}
		}
	}

	/**
	 * Callback for the three actions this panel offers: opening a product with its full map,
	 * opening a category by id, and buying a product by id and quantity string.
	 */
	public interface OnAquaticItemClickListener {
		void onSortProductToGoodsDetail(HashMap<String, Object> productMap);

		void onSortItem(String id);

		void onLijiPay(String id, String quantity);
	}

	/**
	 * A single reference read on each click, so a later setter call also changes where handlers
	 * that are already bound report.
	 */
	private OnAquaticItemClickListener mOnAquaticItemClickListener;

	public void setOnAquaticItemClickListener(
			OnAquaticItemClickListener onAquaticItemClickListener) {
		this.mOnAquaticItemClickListener = onAquaticItemClickListener;
	}
}
