/*
 * Shows one product category: a name, the category's products laid out two per row, and a fixed
 * banner image. refresh clears the old rows and sets the name from "sort_name". It then splits
 * "data_list" into consecutive pairs and builds one DoubleProductItem per pair. Every row reports
 * clicks to one inner listener, which forwards them to the listener given by
 * setOnBodyProductClickListener, read at click time.
 */
package com.jalvelor.convertView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvelor.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * BodyArea主view
 */
public class Fragment0BodyArea extends FrameLayout {
    private TextView sortName;
    private LinearLayout productContent;
    private ImageView adImg;
    private OnBodyProductClickListener mOnBodyProductClickListener;
    /**
     * Shared by every row; passes each callback through unchanged to the outer listener.
     */
    private DoubleProductItem.OnProductItemClickListener mOnProductItemClickListener = new DoubleProductItem.OnProductItemClickListener() {

        @Override
        public void onProductDetail(HashMap<String, Object> productMap) {
            mOnBodyProductClickListener.onProductDetail(productMap);
        }

        @Override
        public void onLiJiBuy(String productId) {
            mOnBodyProductClickListener.onLiJiBuy(productId);
        }
    };

    public interface OnBodyProductClickListener {
        public void onProductDetail(HashMap<String, Object> productMap);

        public void onLiJiBuy(String productId);

        public void onMore(String moreId);
    }

    @SuppressLint("InflateParams")
    public Fragment0BodyArea(Context context) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.fragment0_body_area_layout, null);
        sortName = (TextView) layout.findViewById(R.id.sort_name);
        productContent = (LinearLayout) layout.findViewById(R.id.product_content);
        adImg = (ImageView) layout.findViewById(R.id.ad_img);
        // The banner is a fixed drawable and does not change on refresh.
        adImg.setBackgroundResource(R.drawable.banner);
        this.addView(layout);
    }

    public void refresh(HashMap<String, Object> dataMap) {
        // Clears earlier rows so that calling refresh again replaces the list instead of appending
        // to it.
        productContent.removeAllViews();
        String sortNameStr = (String) dataMap.get("sort_name");
        sortName.setText(sortNameStr);
        // Unchecked cast; "data_list" must hold a List of maps or this throws.
        List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>) dataMap.get("data_list");

        int pairCount = dataList.size() / 2;
        int oddCount = dataList.size() % 2;
        // Example: 5 products give pairCount 2 and oddCount 1, so 3 rows.
        int dataListCount = pairCount + oddCount;//product二联项个数
        // Index into dataList across all rows; it advances by two per row, even past the end.
        int k = 0;
        for (int i = 0; i < dataListCount; i++) {
            List<HashMap<String, Object>> productList = new ArrayList<HashMap<String, Object>>();
            for (int j = 0; j < 2; j++) {
                // For 5 products the last row sees k = 4, then k = 5; only index 4 is in range, so
                // that row gets one product.
                if (k <= dataList.size() - 1) {
                    HashMap<String, Object> productMap = dataList.get(k);
                    productList.add(productMap);
                }
                k++;
            }
            // A new row is built for each pair, because the old ones were removed above.
            DoubleProductItem mDoubleProductItem = new DoubleProductItem(getContext());
            mDoubleProductItem.setOnProductItemClickListener(mOnProductItemClickListener);//产品item点击事件监听器
            mDoubleProductItem.refresh(productList);
            productContent.addView(mDoubleProductItem);
        }
    }

    public void setOnBodyProductClickListener(OnBodyProductClickListener listener) {
        mOnBodyProductClickListener = listener;
    }
}
