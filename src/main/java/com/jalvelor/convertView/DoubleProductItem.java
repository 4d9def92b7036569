/*
 * Shows up to two products side by side from one inflated layout, each with an image, name,
 * description, price and buy button. The constructor inflates the layout, looks up both slots'
 * views, hides both slots and then attaches the layout. refresh fills slot one from the list's
 * first map and slot two from any later map. It shows each slot it fills and wires that slot's tap
 * and buy button to the listener set through setOnProductItemClickListener. The click handlers
 * read that field when a click fires, so it can be set before or after refresh.
 */
package com.jalvelor.convertView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.jalvelor.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * 一行两个商品的自定义view
 */
public class DoubleProductItem extends FrameLayout {
    /**
     * Root of the first slot; it stays hidden until refresh fills it.
     */
    private View productItem01;
    private View productItem02;
    private ImageView productImg01;
    private ImageView productImg02;
    private TextView productName01;
    private TextView productName02;
    private TextView productInfo01;
    private TextView productInfo02;
    private TextView productPrice01;
    private TextView productPrice02;
    private Button productBuy01;
    private Button productBuy02;
    /**
     * Receives both callbacks from either slot.
     */
    private OnProductItemClickListener mOnProductItemClickListener;
    /**
     * Inflated root, kept so initViews can look up the child views.
     */
    private View layout;

    /**
     * A tap on a slot hands over the product's whole map, while the buy button hands over only its
     * id.
     */
    public interface OnProductItemClickListener {
        public void onProductDetail(HashMap<String, Object> productMap);

        public void onLiJiBuy(String productId);
    }

    @SuppressLint("InflateParams")
    public DoubleProductItem(Context context) {
        super(context);
        // Inflated with no parent; the root is attached to this FrameLayout by addView once the
        // views are found.
        layout = LayoutInflater.from(context).inflate(R.layout.single_product_item_layout, null);
        // Must run after inflation, because it searches layout.
        initViews();
        this.addView(layout);
    }

    private void initViews() {
        productItem01 = layout.findViewById(R.id.product_item01);
        // INVISIBLE rather than GONE keeps the slot's space, so a row with one product keeps the
        // same layout as a full row.
        productItem01.setVisibility(View.INVISIBLE);
        productImg01 = (ImageView) layout.findViewById(R.id.product_img01);
        productName01 = (TextView) layout.findViewById(R.id.product_name01);
        productInfo01 = (TextView) layout.findViewById(R.id.product_info01);
        productPrice01 = (TextView) layout.findViewById(R.id.product_price01);
        productBuy01 = (Button) layout.findViewById(R.id.product_buy01);

        productItem02 = layout.findViewById(R.id.product_item02);
        productItem02.setVisibility(View.INVISIBLE);
        productImg02 = (ImageView) layout.findViewById(R.id.product_img02);
        productName02 = (TextView) layout.findViewById(R.id.product_name02);
        productInfo02 = (TextView) layout.findViewById(R.id.product_info02);
        productPrice02 = (TextView) layout.findViewById(R.id.product_price02);
        productBuy02 = (Button) layout.findViewById(R.id.product_buy02);
    }

    public void refresh(List<HashMap<String, Object>> productList) {
        // One loader serves both slots in this call; display fetches the image at the given
        // address into the view.
        BitmapUtils mBitmapUtils = new BitmapUtils(this.getContext());
        // Example: a list with one map fills slot one only, and slot two stays invisible.
        for (int i = 0; i < productList.size(); i++) {
            // Declared final because the click listeners below capture it and id.
            final HashMap<String, Object> productMap = productList.get(i);
            // Each value is cast to String, so every key must map to a String or be absent; any
            // other type throws ClassCastException.
            final String id = (String) productMap.get("id");
            String title = (String) productMap.get("title");
            String description = (String) productMap.get("description");
            String image = (String) productMap.get("image");
            String price = (String) productMap.get("price");
            if (i == 0) {
                mBitmapUtils.display(productImg01, image);
                productName01.setText(title);
                productInfo01.setText(description);
                productPrice01.setText("¥" + price);
                productItem01.setVisibility(View.VISIBLE);
                // Replaces any click handler from an earlier refresh for this slot.
                productItem01.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnProductItemClickListener.onProductDetail(productMap);
                    }
                });
                productBuy01.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnProductItemClickListener.onLiJiBuy(id);
                    }
                });
            } else {
                mBitmapUtils.display(productImg02, image);
                productName02.setText(title);
                productInfo02.setText(description);
                productPrice02.setText("¥" + price);
                productItem02.setVisibility(View.VISIBLE);
                productItem02.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnProductItemClickListener.onProductDetail(productMap);
                    }
                });
                productBuy02.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnProductItemClickListener.onLiJiBuy(id);
                    }
                });
            }
        }
    }

    public void setOnProductItemClickListener(OnProductItemClickListener listener) {
        mOnProductItemClickListener = listener;
    }
}
