/*
 * Shows one cart product with its line total and a radio group of delivery options, and reports
 * the chosen option through OnGetItemProdectDataListener. refresh parses price and quantity,
 * displays the rounded line total, then adds one radio button per express_list entry. Each
 * button's click sends the cart id, product id, quantity, express id, and the unrounded line total
 * plus that option's first price. The first button is clicked during refresh, so the listener must
 * be set beforehand.
 */
package com.jalvelor.convertView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.jalvelor.activity.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class ConfirmOrderGoodsItem extends FrameLayout {

	private ImageView goodsImg;
	private TextView goodsName;
	private TextView buyCount;
	private TextView buyPrice;
	private RadioGroup expressTypeGroup;

	public ConfirmOrderGoodsItem(Context context) {
		super(context);

		View layout = LayoutInflater.from(context).inflate(
				R.layout.confirm_order_goods_item, null);

		goodsImg = (ImageView) layout.findViewById(R.id.goods_img);
		goodsName = (TextView) layout.findViewById(R.id.goods_name);
		buyCount = (TextView) layout.findViewById(R.id.buy_count);
		buyPrice = (TextView) layout.findViewById(R.id.buy_price);
		expressTypeGroup = (RadioGroup) layout
				.findViewById(R.id.express_type_group);

		addView(layout);
	}

	public void refresh(HashMap<String, Object> productMap) {
		final String cartId = (String) productMap.get("cart_id");
		final String productId = (String) productMap.get("product_id");
		String imageUrl = (String) productMap.get("image");
		String productName = (String) productMap.get("product_name");
		String productPrice = (String) productMap.get("product_price");
		final String productNumber = (String) productMap.get("product_number");

		// Both strings must parse as numbers; otherwise Float.valueOf or Integer.valueOf throws
		// and nothing below runs.
		float productPriceFloat = Float.valueOf(productPrice);
		int productNumberInt = Integer.valueOf(productNumber);

		BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
		mBitmapUtils.display(goodsImg, imageUrl);
		goodsName.setText(productName);
		buyCount.setText("X" + productNumber);

		final float zProductPrice = productPriceFloat * productNumberInt;

		// Rounded half up to two places for display only: price 12.5 and quantity 3 give 37.5,
		// shown as ¥37.5 because float text drops trailing zeros.
		float productPrices = new BigDecimal(zProductPrice).setScale(2,
				BigDecimal.ROUND_HALF_UP).floatValue();

		buyPrice.setText("¥" + productPrices);

		List<HashMap<String, Object>> expressList = (List<HashMap<String, Object>>) productMap
				.get("express_list");

		// Buttons are appended to the group, so calling refresh again adds a second set; an empty
		// list adds none and never calls the listener.
		for (int i = 0; i < expressList.size(); i++) {
			HashMap<String, Object> expressMap = expressList.get(i);
			final String expressId = (String) expressMap.get("id");
			String expressName = (String) expressMap.get("name");
			String expressFirstprice = (String) expressMap.get("firstprice");
			final float expressFirstpriceFloat = Float
					.valueOf(expressFirstprice);

			RadioButton mRadioButton = new RadioButton(getContext());
			mRadioButton.setTextColor(Color.rgb(28, 27, 27));
			mRadioButton.setTextSize(12f);
			mRadioButton.setText(expressName + "  ¥" + expressFirstprice);
			mRadioButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the unrounded total, so 37.5 plus a first price of 10 reports 47.5.
					float payProductPrices = zProductPrice
							+ expressFirstpriceFloat;
					mOnGetItemProdectDataListener.onItemProdectData(cartId,
							productId, productNumber, expressId,
							payProductPrices);
				}
			});

			expressTypeGroup.addView(mRadioButton);
			// the first express option is selected by default
			if (i == 0) {
				// performClick checks the button and runs its click handler, so the listener
				// learns the default option at once.
				mRadioButton.performClick();
			}
		}
	}

	public interface OnGetItemProdectDataListener {
		public void onItemProdectData(String cartId, String productId,
				String productNumber, String expressId, float payPrice);
	}

	private OnGetItemProdectDataListener mOnGetItemProdectDataListener;

	public void setOnGetItemProdectDataListener(
			OnGetItemProdectDataListener onGetItemProdectDataListener) {
		this.mOnGetItemProdectDataListener = onGetItemProdectDataListener;
	}
}
