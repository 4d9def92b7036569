/*
 * Fills list rows from maps that hold "title", "description" and "image" entries. Each row view is
 * inflated once and reused, with a ViewsHolder attached through setTag. The ViewsHolder fields are
 * filled by xUtils ViewUtils.inject from their ViewInject ids. Tapping a row's button passes that
 * row's map to the listener set through setOnFoodItemClickListener.
 */
package com.jalvelor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;

class JxCsListAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> mOldData;
	private Context mContext;
	private OnFoodItemClickListener mOnFoodItemClickListener;
	public JxCsListAdapter(Context context,List<HashMap<String, Object>> oldData){
		this.mContext = context;
		this.mOldData = oldData;
	}
	@Override
	public int getCount() {
		return mOldData.size();
	}

	@Override
	public Object getItem(int position) {
		return mOldData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewsHolder mViewsHolder;
		// A recycled row already carries its holder in its tag, so the layout is inflated and
		// injected only for new rows.
		if(convertView == null){
			mViewsHolder = new ViewsHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jxcs_item_layout, null);
			//使用xUtils里的自动找到布局方法
			ViewUtils.inject(mViewsHolder, convertView);
			convertView.setTag(mViewsHolder);
		}else{
			mViewsHolder = (ViewsHolder) convertView.getTag();
		}
		final HashMap<String, Object> dataMap = mOldData.get(position);
		String title = (String) dataMap.get("title");
		String description = (String) dataMap.get("description");
		// The image value is used as the full URL, with nothing added to it.
		String imageUrl = (String) dataMap.get("image");
		
		//使用xUtils，先设置BitmapUtil
		BitmapUtils mBitmapUtils = new BitmapUtils(mContext);
		//使用BitmapUtil自带的display加载图片方法
		mBitmapUtils.display(mViewsHolder.jxcsImg, imageUrl);
		mViewsHolder.foodName.setText(title);
		mViewsHolder.foodContent.setText(description);
		//这里需要服务器的支持
		mViewsHolder.previewCount.setText("0"+"次预览");
		// Both counts get fixed text and are then hidden, so no count is visible in the row.
		mViewsHolder.previewCount.setVisibility(View.GONE);
		mViewsHolder.collectCount.setText("2232次收藏");
		mViewsHolder.collectCount.setVisibility(View.GONE);
		// The map is declared final so the click handler can keep this row's data, even after the
		// view is reused for another position.
		mViewsHolder.foodItemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnFoodItemClickListener.onFoodItemClick(dataMap);
			}
		});
		return convertView;
	}
	
	/**
	 * 使用xUtils,很方便的一个框架
	 */
	class ViewsHolder{

		@ViewInject(R.id.food_item_btn)
	    private View foodItemBtn;
		@ViewInject(R.id.jxcs_img)
	    private ImageView jxcsImg;
		@ViewInject(R.id.food_name)
	    private TextView foodName;
		@ViewInject(R.id.food_content)
	    private TextView foodContent;
		@ViewInject(R.id.preview_count)
	    private TextView previewCount;
		@ViewInject(R.id.collect_count)
	    private TextView collectCount;
	}
	
	public interface OnFoodItemClickListener{
		public void onFoodItemClick(HashMap<String, Object> dataMap);
	}
	
	public void setOnFoodItemClickListener(OnFoodItemClickListener listener){
		this.mOnFoodItemClickListener = listener;
	}
}
