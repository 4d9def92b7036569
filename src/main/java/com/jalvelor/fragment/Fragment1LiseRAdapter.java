/*
 * Binds the category rows that Fragment1 keeps in its shared list to grid cells. Each cell gets a
 * square image sized from the screen width, the row's name, and a click handler. The handler
 * passes the row's id to the listener set through setOnDataRItemClickListener. The list is read
 * again on every call, so Fragment1's in-place changes show on the next redraw.
 */
package com.jalvelor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvelor.activity.R;

import java.util.HashMap;
import java.util.List;

class Fragment1LiseRAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, Object>> mOldDataR;
	private OnDataRItemClickListener mOnDataRItemClickListener;

	/**
	 * Keeps the caller's list object itself, so rows added or cleared by the fragment are what
	 * getCount and getView see.
	 */
	public Fragment1LiseRAdapter(Context context, List<HashMap<String, Object>> oldDataR) {
		mContext = context;
		mOldDataR = oldDataR;
	}

	/**
	 * Receives the id of the tapped row.
	 */
	public interface OnDataRItemClickListener {
		public void OnDataRItemClick(String brandId);
	};

	@Override
	public int getCount() {
		return mOldDataR.size();
	}

	@Override
	public Object getItem(int position) {
		return mOldDataR.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderR mViewHolderR = null;
		// A new cell is inflated once, and ViewUtils.inject fills its holder fields from the
		// @ViewInject ids. A recycled cell reuses the holder stored in its tag.
		if (convertView == null) {
			mViewHolderR = new ViewHolderR();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment1_list_item_r, null);
			ViewUtils.inject(mViewHolderR, convertView);
			convertView.setTag(mViewHolderR);
		} else {
			mViewHolderR = (ViewHolderR) convertView.getTag();
		}

		WindowManager wManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE); // 加载系统服务
		DisplayMetrics outMetrics = new DisplayMetrics(); // 创建一个显示屏分辨率对象
		wManager.getDefaultDisplay().getMetrics(outMetrics); // 获取分辨率
		int widthSys = outMetrics.widthPixels;

		// Example: a screen 1080 pixels wide gives 216-pixel squares, and integer division drops
		// any remainder.
		int widthHeightImg = widthSys / 5; // 平分到五格
		ViewGroup.LayoutParams lp = mViewHolderR.shopImg.getLayoutParams();
		lp.width = widthHeightImg;
		lp.height = widthHeightImg;
		mViewHolderR.shopImg.setLayoutParams(lp);

		HashMap<String, Object> dataMap = mOldDataR.get(position);
		final String brandId = (String) dataMap.get("id");
		String name = (String) dataMap.get("name");
		String image = (String) dataMap.get("image");
		// The image name is appended to the upload path; the placeholder row's empty image leaves
		// only the path.
		String imgUrl = "http://www.shop.example/upload//product/" + image;

		mViewHolderR.shopSortName.setText(name);
		BitmapUtils mBitmapUtils = new BitmapUtils(mContext);
		mBitmapUtils.display(mViewHolderR.shopImg, imgUrl);

		// setOnDataRItemClickListener must be called before any cell is tapped, because the
		// handler calls the listener with no null check; Fragment1 sets it right after creating
		// the adapter.
		mViewHolderR.itemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnDataRItemClickListener.OnDataRItemClick(brandId);
			}
		});
		return convertView;
	}

	class ViewHolderR {
		@ViewInject(R.id.item_btn)
		private View itemBtn;
		@ViewInject(R.id.shop_img)
		private ImageView shopImg;
		@ViewInject(R.id.shop_sort_name)
		private TextView shopSortName;
	}

	public void setOnDataRItemClickListener(OnDataRItemClickListener listener) {
		this.mOnDataRItemClickListener = listener;
	}
}
