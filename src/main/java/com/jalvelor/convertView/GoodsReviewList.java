/*
 * Wraps the inflated review-list layout in a FrameLayout, so the view shows what that layout file
 * defines.
 */
package com.jalvelor.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvelor.activity.R;

public class GoodsReviewList extends FrameLayout {
	public GoodsReviewList(Context context) {
		super(context);
		layout = LayoutInflater.from(context).inflate(R.layout.goods_review_list_layout, null);
		addView(layout);
	}

	public void onFirstView() {

	}

	private View layout;
}
