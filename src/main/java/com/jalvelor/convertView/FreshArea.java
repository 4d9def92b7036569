/*
 * Builds a product area from one inflated layout holding four product cards, one end card and a
 * grid of six category cells, all hidden until data arrives. The constructor looks up every view
 * once and sizes the cards and the category grid to half the screen width. refresh then fills each
 * slot from the product list and the category list by list index, shows only entries whose id is
 * non-empty, and attaches click handlers. Those handlers forward taps to the listener given to
 * setOnFreshAreaItemClickListener, which must be set before the user taps any shown card, buy
 * button or category cell.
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

public class FreshArea extends FrameLayout {
	public FreshArea(Context context) {
		super(context);
		// The layout is inflated with a null root, so the size attributes on its root element are
		// dropped and addView gives it FrameLayout's default params.
		layout = LayoutInflater.from(context).inflate(R.layout.fresh_area_layout, null);
		// Must run before any refresh call, because refresh uses the view fields that onFirstView
		// assigns and would hit null fields otherwise.
		onFirstView();
		addView(layout);
	}

	/**
	 * Binds every child view to a field, hides each container so nothing shows before refresh
	 * supplies data, then sets the widths of the cards and the category grid.
	 */
	private void onFirstView() {
		freshItem01 = (LinearLayout)layout.findViewById(R.id.fresh_item01);
		// Product cards start GONE so an unfilled card takes no space in the layout.
		freshItem01.setVisibility(View.GONE);
		freshImg01 = (ImageView)layout.findViewById(R.id.fresh_img01);
		freshName01 = (TextView)layout.findViewById(R.id.fresh_name01);
		freshInfo01 = (TextView)layout.findViewById(R.id.fresh_info01);
		freshShopPrice01 = (TextView)layout.findViewById(R.id.fresh_shop_price01);
		freshShopBuy01 = (Button)layout.findViewById(R.id.fresh_shop_buy01);

		freshItem02 = (LinearLayout)layout.findViewById(R.id.fresh_item02);
		freshItem02.setVisibility(View.GONE);
		freshImg02 = (ImageView)layout.findViewById(R.id.fresh_img02);
		freshName02 = (TextView)layout.findViewById(R.id.fresh_name02);
		freshInfo02 = (TextView)layout.findViewById(R.id.fresh_info02);
		freshShopPrice02 = (TextView)layout.findViewById(R.id.fresh_shop_price02);
		freshShopBuy02 = (Button)layout.findViewById(R.id.fresh_shop_buy02);

		freshItem03 = (LinearLayout)layout.findViewById(R.id.fresh_item03);
		freshItem03.setVisibility(View.GONE);
		freshImg03 = (ImageView)layout.findViewById(R.id.fresh_img03);
		freshName03 = (TextView)layout.findViewById(R.id.fresh_name03);
		freshInfo03 = (TextView)layout.findViewById(R.id.fresh_info03);
		freshShopPrice03 = (TextView)layout.findViewById(R.id.fresh_shop_price03);
		freshShopBuy03 = (Button)layout.findViewById(R.id.fresh_shop_buy03);

		freshItem04 = (LinearLayout)layout.findViewById(R.id.fresh_item04);
		freshItem04.setVisibility(View.GONE);
		freshImg04 = (ImageView)layout.findViewById(R.id.fresh_img04);
		freshName04 = (TextView)layout.findViewById(R.id.fresh_name04);
		freshInfo04 = (TextView)layout.findViewById(R.id.fresh_info04);
		freshShopPrice04 = (TextView)layout.findViewById(R.id.fresh_shop_price04);
		freshShopBuy04 = (Button)layout.findViewById(R.id.fresh_shop_buy04);

		freshSortContent = (LinearLayout)layout.findViewById(R.id.fresh_sort_content);
		// The whole category grid stays GONE until refresh receives a non-empty category list.
		freshSortContent.setVisibility(View.GONE);
		freshSort01 = layout.findViewById(R.id.fresh_sort01);
		freshSort02 = layout.findViewById(R.id.fresh_sort02);
		freshSort03 = layout.findViewById(R.id.fresh_sort03);
		freshSort04 = layout.findViewById(R.id.fresh_sort04);
		freshSort05 = layout.findViewById(R.id.fresh_sort05);
		freshSort06 = layout.findViewById(R.id.fresh_sort06);
		// Category cells start INVISIBLE rather than GONE, so an unfilled cell keeps its place in
		// the grid and its neighbours do not shift.
		freshSort01.setVisibility(View.INVISIBLE);
		freshSort02.setVisibility(View.INVISIBLE);
		freshSort03.setVisibility(View.INVISIBLE);
		freshSort04.setVisibility(View.INVISIBLE);
		freshSort05.setVisibility(View.INVISIBLE);
		freshSort06.setVisibility(View.INVISIBLE);
		freshSort01Txt = (TextView)layout.findViewById(R.id.fresh_sort01_txt);
		freshSort02Txt = (TextView)layout.findViewById(R.id.fresh_sort02_txt);
		freshSort03Txt = (TextView)layout.findViewById(R.id.fresh_sort03_txt);
		freshSort04Txt = (TextView)layout.findViewById(R.id.fresh_sort04_txt);
		freshSort05Txt = (TextView)layout.findViewById(R.id.fresh_sort05_txt);
		freshSort06Txt = (TextView)layout.findViewById(R.id.fresh_sort06_txt);

		freshEndItem = (LinearLayout)layout.findViewById(R.id.fresh_end_item);
		freshEndItem.setVisibility(View.GONE);

		freshEndImg = (ImageView)layout.findViewById(R.id.fresh_end_img);
		freshEndName = (TextView)layout.findViewById(R.id.fresh_end_name);
		freshEndInfo = (TextView)layout.findViewById(R.id.fresh_end_info);
		freshEndPrice = (TextView)layout.findViewById(R.id.fresh_end_price);
		freshEndBuy = (Button)layout.findViewById(R.id.fresh_end_buy);

		// 改变类型（dp值 转 px值）
		mChangeType = new ChangeType(getContext());
		// 25 dp converted to pixels, subtracted once from the screen width before it is halved for
		// each column.
		int delwidth = mChangeType.dip2px(25.0F);
		// 取手机屏幕宽度（px值）
		WindowManager wManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// These are the metrics of the whole display, not of this view's parent, so the widths
		// ignore any padding or margins of the containers above.
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		int widthSys = outMetrics.widthPixels;

		ViewGroup.LayoutParams freshLp01 = freshItem01.getLayoutParams();
		// Each column gets half of what remains, for example (1080 - 75) / 2 = 502 pixels if
		// dip2px returned 75 on a 1080-pixel screen; integer division drops the half pixel.
		freshLp01.width = (widthSys - delwidth) / 2;
		freshItem01.setLayoutParams(freshLp01);

		ViewGroup.LayoutParams freshLp02 = freshItem02.getLayoutParams();
		freshLp02.width = (widthSys - delwidth) / 2;
		freshItem02.setLayoutParams(freshLp02);

		ViewGroup.LayoutParams freshLp03 = freshItem03.getLayoutParams();
		freshLp03.width = (widthSys - delwidth) / 2;
		freshItem03.setLayoutParams(freshLp03);

		ViewGroup.LayoutParams freshLp04 = freshItem04.getLayoutParams();
		freshLp04.width = (widthSys - delwidth) / 2;
		freshItem04.setLayoutParams(freshLp04);

		ViewGroup.LayoutParams freshLpEnd = freshEndItem.getLayoutParams();
		freshLpEnd.width = (widthSys - delwidth) / 2;
		freshEndItem.setLayoutParams(freshLpEnd);

		ViewGroup.LayoutParams freshLpSortContent = freshSortContent.getLayoutParams();
		freshLpSortContent.width = (widthSys - delwidth) / 2;
		// The height is a fixed 522 pixels and is not converted from dp, so its physical size
		// changes with screen density.
		freshLpSortContent.height = 522;
		freshSortContent.setLayoutParams(freshLpSortContent);
	}

	/**
	 * Chooses each slot by list index: products 0 to 3 go to cards 1 to 4, and index 4 and every
	 * later index go to the end card. Categories 0 to 4 go to cells 1 to 5, and index 5 and later
	 * go to cell 6. Both lists must be non-null. Slots with no matching list entry are not touched
	 * and keep the state left by an earlier refresh.
	 */
	public void refresh(List<HashMap<String, Object>> wuList, List<HashMap<String, Object>> caterList) {
		for(int i = 0; i < wuList.size(); i++) {
			final HashMap<String, Object> dataMap = wuList.get(i);
			// Map values are cast to String, so a value of any other type throws
			// ClassCastException here.
			final String id = (String)dataMap.get("id");
			String title = (String)dataMap.get("title");
			String description = (String)dataMap.get("description");
			String image = (String)dataMap.get("image");
			String price = (String)dataMap.get("price");

			// String concatenation turns a null image path into the text "null" after the prefix.
			String imageUrl = "http://www.shop.example" + image;

			if(i == 0) {
				// TextUtils.isEmpty is true for both null and "", so a product without an id hides
				// its card.
				if(TextUtils.isEmpty(id)) {
					freshItem01.setVisibility(View.GONE);
				} else {
					freshItem01.setVisibility(View.VISIBLE);

					freshName01.setText(title);
					freshInfo01.setText(description);
					// The price is shown as the currency sign followed by the raw string, with no
					// number formatting.
					freshShopPrice01.setText("¥" + price);
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					// BitmapUtils fetches the image from imageUrl and places it in this card's
					// ImageView.
					mBitmapUtils.display(freshImg01, imageUrl);

					// dataMap and id are final so the anonymous listeners can capture them. Each
					// refresh replaces the previous listeners, so a tap always uses the data from
					// the latest refresh.
					freshItem01.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// Passes the same map instance taken from wuList, not a copy of it.
							mOnFreshAreaItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});

					freshShopBuy01.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// The buy button always passes "1" as the quantity.
							mOnFreshAreaItemClickListener.onLijiPay(id, "1");
						}
					});
				}
			} else if(i == 1) {
				// Same steps as card 1, for the second product.
				if(TextUtils.isEmpty(id)) {
					freshItem02.setVisibility(View.GONE);
				} else {
					freshItem02.setVisibility(View.VISIBLE);

					freshName02.setText(title);
					freshInfo02.setText(description);
					freshShopPrice02.setText("¥" + price);
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(freshImg02, imageUrl);

					freshItem02.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});

					freshShopBuy02.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onLijiPay(id, "1");
						}
					});
				}
			} else if(i == 2) {
				// Same steps as card 1, for the third product.
				if(TextUtils.isEmpty(id)) {
					freshItem03.setVisibility(View.GONE);
				} else {
					freshItem03.setVisibility(View.VISIBLE);

					freshName03.setText(title);
					freshInfo03.setText(description);
					freshShopPrice03.setText("¥" + price);
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(freshImg03, imageUrl);

					freshItem03.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});

					freshShopBuy03.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onLijiPay(id, "1");
						}
					});
				}
			} else if(i == 3) {
				// Same steps as card 1, for the fourth product.
				if(TextUtils.isEmpty(id)) {
					freshItem04.setVisibility(View.GONE);
				} else {
					freshItem04.setVisibility(View.VISIBLE);

					freshName04.setText(title);
					freshInfo04.setText(description);
					freshShopPrice04.setText("¥" + price);
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(freshImg04, imageUrl);

					freshItem04.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});

					freshShopBuy04.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onLijiPay(id, "1");
						}
					});
				}
			} else {
				// Every index from 4 upward lands here, so the last entry decides what this card
				// shows. With six products, index 4 fills the card and index 5 then overwrites it.
				// If index 5 has an empty id, the card is hidden even though index 4 was valid.
				if(TextUtils.isEmpty(id)) {
					freshEndItem.setVisibility(View.GONE);
				} else {
					freshEndItem.setVisibility(View.VISIBLE);

					freshEndName.setText(title);
					freshEndInfo.setText(description);
					freshEndPrice.setText("¥" + price);
					BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
					mBitmapUtils.display(freshEndImg, imageUrl);

					freshEndItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onSortProductToGoodsDetail(dataMap);
						}
					});

					freshEndBuy.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onLijiPay(id, "1");
						}
					});
				}
			}
		}

		// Only the grid container depends on the list size. Each cell inside stays INVISIBLE until
		// its own index is filled with a non-empty id.
		if(caterList.size() == 0) {
			freshSortContent.setVisibility(View.GONE);
		} else {
			freshSortContent.setVisibility(View.VISIBLE);
		}

		for(int i = 0; i < caterList.size(); i++) {
			HashMap<String, Object> caterMap = caterList.get(i);
			final String id = (String)caterMap.get("id");
			String stitle = (String)caterMap.get("stitle");

			// 根据"i"的不同，设置栏目文字以及点击时传递的id值
			if(i == 0) {
				if(TextUtils.isEmpty(id)) {
					// INVISIBLE keeps the cell's space, so the grid's shape does not change.
					freshSort01.setVisibility(View.INVISIBLE);
				} else {
					freshSort01.setVisibility(View.VISIBLE);
					freshSort01Txt.setText(stitle);

					freshSort01.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// Sends only the category id; the category title is used for display
							// only.
							mOnFreshAreaItemClickListener.onSortItem(id);
						}
					});
				}
			} else if(i == 1) {
				if(TextUtils.isEmpty(id)) {
					freshSort02.setVisibility(View.INVISIBLE);
				} else {
					freshSort02.setVisibility(View.VISIBLE);
					freshSort02Txt.setText(stitle);

					freshSort02.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onSortItem(id);
						}
					});
				}
			} else if(i == 2) {
				if(TextUtils.isEmpty(id)) {
					freshSort03.setVisibility(View.INVISIBLE);
				} else {
					freshSort03.setVisibility(View.VISIBLE);
					freshSort03Txt.setText(stitle);

					freshSort03.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onSortItem(id);
						}
					});
				}
			} else if(i == 3) {
				if(TextUtils.isEmpty(id)) {
					freshSort04.setVisibility(View.INVISIBLE);
				} else {
					freshSort04.setVisibility(View.VISIBLE);
					freshSort04Txt.setText(stitle);

					freshSort04.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onSortItem(id);
						}
					});
				}
			} else if(i == 4) {
				if(TextUtils.isEmpty(id)) {
					freshSort05.setVisibility(View.INVISIBLE);
				} else {
					freshSort05.setVisibility(View.VISIBLE);
					freshSort05Txt.setText(stitle);

					freshSort05.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onSortItem(id);
						}
					});
				}
			} else {
				// Covers index 5 and every later index, so a seventh category overwrites the sixth
				// cell.
				if(TextUtils.isEmpty(id)) {
					freshSort06.setVisibility(View.INVISIBLE);
				} else {
					freshSort06.setVisibility(View.VISIBLE);
					freshSort06Txt.setText(stitle);

					freshSort06.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnFreshAreaItemClickListener.onSortItem(id);
						}
					});
				}
			}
		}
	}

	/**
	 * Root of the inflated layout; every findViewById lookup in onFirstView searches this tree.
	 */
	private View layout;

	/**
	 * Each product card has the same five child views, numbered 01 to 04 to match list indexes 0
	 * to 3.
	 */
	private LinearLayout freshItem01;
	private ImageView freshImg01;
	private TextView freshName01;
	private TextView freshInfo01;
	private TextView freshShopPrice01;
	private Button freshShopBuy01;
	private LinearLayout freshItem02;
	private ImageView freshImg02;
	private TextView freshName02;
	private TextView freshInfo02;
	private TextView freshShopPrice02;
	private Button freshShopBuy02;
	private LinearLayout freshItem03;
	private ImageView freshImg03;
	private TextView freshName03;
	private TextView freshInfo03;
	private TextView freshShopPrice03;
	private Button freshShopBuy03;
	private LinearLayout freshItem04;
	private ImageView freshImg04;
	private TextView freshName04;
	private TextView freshInfo04;
	private TextView freshShopPrice04;
	private Button freshShopBuy04;

	// 栏目
	private LinearLayout freshSortContent;
	/**
	 * Category cells are plain container Views; their click listeners sit on the container, while
	 * the title goes into the matching Txt field.
	 */
	private View freshSort01;
	private TextView freshSort01Txt;
	private View freshSort02;
	private TextView freshSort02Txt;
	private View freshSort03;
	private TextView freshSort03Txt;
	private View freshSort04;
	private TextView freshSort04Txt;
	private View freshSort05;
	private TextView freshSort05Txt;
	private View freshSort06;
	private TextView freshSort06Txt;

	/**
	 * End card used for product index 4 and above, built from the same kinds of child views as the
	 * numbered cards.
	 */
	private LinearLayout freshEndItem;
	private ImageView freshEndImg;
	private TextView freshEndName;
	private TextView freshEndInfo;
	private TextView freshEndPrice;
	private Button freshEndBuy;

	// 改变类型
	private ChangeType mChangeType;

	/**
	 * Null until setOnFreshAreaItemClickListener is called; the click handlers call it with no
	 * null check.
	 */
	private OnFreshAreaItemClickListener mOnFreshAreaItemClickListener;
	// 设置 OnFreshAreaItemClickListener
	// @param listener
	public void setOnFreshAreaItemClickListener(OnFreshAreaItemClickListener listener) {
		mOnFreshAreaItemClickListener = listener;
	}
	// .onLijiPay()方法，在点击购买按钮时触发
	public interface OnFreshAreaItemClickListener {
		/**
		 * Receives the id of the tapped category cell.
		 */
		public void onSortItem(String id);
		/**
		 * Receives the product id, with the quantity always passed as "1".
		 */
		public void onLijiPay(String id, String quantity);
		/**
		 * Receives the full product map from wuList, the same instance, for opening its detail
		 * view.
		 */
		public void onSortProductToGoodsDetail(HashMap<String, Object> dataMap);
	}
}
