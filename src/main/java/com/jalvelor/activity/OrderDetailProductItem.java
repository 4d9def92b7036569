/*
 * Shows one product row of an order: the constructor inflates the row layout into this frame and
 * wires a click on the row area. Then refresh fills the views from one product map and keeps its
 * product id, and a click hands that id to the listener given through
 * setOnClickProductItemListener. The listener must be set, and refresh called, before the row is
 * tapped, since the click reads both.
 */
package com.jalvelor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;

/**
 * Suppresses the lint warning for inflating with a null parent: the layout root's own layout
 * attributes are not applied, and addView gives it this frame's default parameters.
 */
@SuppressLint("InflateParams")
class OrderDetailProductItem extends FrameLayout{

	
	private ImageView priductImg;
	private View productItem;
	private TextView pruductTitle;
	private TextView productPrice;
	private TextView productCount;
	private TextView shopName;
	/**
	 * Set by each refresh and null until the first one, so a click before refresh passes null.
	 */
	private String productId;
	
	private OnClickProductItemListener mOnClickProductItemListener;
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mOnClickProductItemListener.onClickProductItem(productId);
		}
	};

	public OrderDetailProductItem(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.order_detail_product_item, null);
		productItem = view.findViewById(R.id.product_item);
		priductImg = (ImageView) view.findViewById(R.id.priduct_img);
		pruductTitle = (TextView) view.findViewById(R.id.pruduct_title);
		productPrice = (TextView) view.findViewById(R.id.product_price);
		productCount = (TextView) view.findViewById(R.id.product_count);
		shopName = (TextView) view.findViewById(R.id.shop_name);
		productItem.setOnClickListener(mOnClickListener);
		addView(view);
	}

	public void refresh(HashMap<String, Object> productMap) {
		// Each value is cast to String, so every key must map to a String or be absent; for
		// example, product_price "12.50" and totalproduct "3" show as ¥12.50 and x3.
		productId = (String) productMap.get("product_id");
		String imageUrl = (String) productMap.get("image");
		String productName = (String) productMap.get("product_name");
		String productPriceStr = (String) productMap.get("product_price");
		String totalproduct = (String) productMap.get("totalproduct");
		String shopNameStr = (String) productMap.get("shop_name");
		BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
		mBitmapUtils.display(priductImg, imageUrl);
		pruductTitle.setText(productName);
		productPrice.setText("¥"+productPriceStr);
		productCount.setText("x" + totalproduct);
		shopName.setText(shopNameStr);
	}
	
	public void setOnClickProductItemListener(OnClickProductItemListener listener){
		mOnClickProductItemListener = listener;
	}
	
	public interface OnClickProductItemListener{
		void onClickProductItem(String productId);
	}
}
