/*
 * Wraps one jxcs_item_layout row inside a FrameLayout for use outside an adapter. The constructor
 * inflates the layout and keeps references to its child views. refresh then fills them from a map
 * holding "title", "description" and "image", and it reports a tap on the row button to the
 * listener set with setOnFoodItemClickListener.
 */
package com.jalvelor.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;

class JxcsItem extends FrameLayout {
	private View foodItemBtn;
	private ImageView jxcsImg;
	private TextView foodName;
	private TextView stepImg;
	private TextView foodContent;
	private TextView previewCount;
	private TextView collectCount;
	private TextView jing;
	private OnFoodItemClickListener mOnFoodItemClickListener;

	public JxcsItem(Context context) {
		super(context);
		// 抓取布局文件
		View layout = LayoutInflater.from(context).inflate(
				R.layout.jxcs_item_layout, null);
		foodItemBtn = layout.findViewById(R.id.food_item_btn);
		jxcsImg = (ImageView) layout.findViewById(R.id.jxcs_img);
		foodName = (TextView) layout.findViewById(R.id.food_name);
		jing = (TextView) layout.findViewById(R.id.jing);
		foodContent = (TextView) layout.findViewById(R.id.food_content);
		previewCount = (TextView) layout.findViewById(R.id.preview_count);
		collectCount = (TextView) layout.findViewById(R.id.collect_count);

		// The inflated layout becomes this frame's only child.
		addView(layout);
	}

	public void refresh(final HashMap<String, Object> itemMap) {
		String title = (String) itemMap.get("title");
		String description = (String) itemMap.get("description");
		// 拼凑加载图片的URL地址
		String image = (String) itemMap.get("image");
		// The image value is treated as a path on the site. For example, "/img/1.jpg" becomes the
		// fixed base address followed by "/img/1.jpg".
		String imageUrl = "http://www.shop.example" + image;
		// 使用xUtils，先设置BitmapUtil
		BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
		// 使用BitmapUtil自带的display加载图片方法
		mBitmapUtils.display(jxcsImg, imageUrl);
		foodName.setText(title);
		foodContent.setText(description);
		// 这里需要服务器的支持
		previewCount.setText("0" + "次预览");
		previewCount.setVisibility(View.GONE);
		collectCount.setText("2232次收藏");
		// Both counts are given fixed text and are then hidden.
		collectCount.setVisibility(View.GONE);
		// Each refresh sets a new handler that holds the latest itemMap, so a tap always reports
		// the current data.
		foodItemBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnFoodItemClickListener.onFoodItemClick(itemMap);
			}
		});
	}

	public interface OnFoodItemClickListener {
		public void onFoodItemClick(HashMap<String, Object> dataMap);
	}

	public void setOnFoodItemClickListener(OnFoodItemClickListener listener) {
		this.mOnFoodItemClickListener = listener;
	}

}
