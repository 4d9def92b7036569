/*
 * Draws each row of the activity's oldData list as a product item, binding title, prices, stock,
 * sales, shop name and image from the row's map. Row views are recycled through a holder kept in
 * the view's tag, and its fields are filled by annotation injection. Tapping a row passes that
 * row's map to the listener that the activity sets before attaching the adapter.
 */
package com.jalvelor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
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

@SuppressLint("InflateParams")
//搜索结果适配器
class SearchListAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * The same list object the activity refills, so notifyDataSetChanged is enough to show its
	 * changes.
	 */
	private List<HashMap<String, Object>> mOldData;
	private OnSearchItemClickListener mOnSearchItemClickListener;
	/**
	 * Read once in the constructor, then prefixed to the stock and sales counts in every row.
	 */
	private String kuCunText01 = "";//库存文字
	private String salesText = "";//销量文字
	
	public SearchListAdapter(Context context,List<HashMap<String, Object>> oldData) {
		kuCunText01 = context.getResources().getString(R.string.ku_cun_text01);
		salesText = context.getResources().getString(R.string.sales_text);
		mContext = context;
		mOldData = oldData;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewsHolder mViewsHolder = null;
		// The holder is created only for a new view; a recycled view returns its holder from the
		// tag.
		if(convertView == null){
			mViewsHolder = new ViewsHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_list_item, null);
			ViewUtils.inject(mViewsHolder,convertView);
			convertView.setTag(mViewsHolder);
		}else{
			mViewsHolder = (ViewsHolder)convertView.getTag();
		}
		final HashMap<String,Object> dataMap= mOldData.get(position);
		String titleStr = (String)dataMap.get("title");
		String priceStr = (String)dataMap.get("price");
		String costStr = (String)dataMap.get("cost");
		// The parsers store these two values as Integer via optInt, so the casts unbox them.
		int totalInt = (Integer)dataMap.get("total");
		int buycountInt = (Integer)dataMap.get("buycount");
		String shopNameStr = (String)dataMap.get("shop_name");
		String imageUrl= (String)dataMap.get("image");
		mViewsHolder.title.setText(titleStr);
		// For example, a price of "12.50" shows as "¥12.50".
		mViewsHolder.goodsPrice.setText("¥"+priceStr);
		mViewsHolder.goodsCost.setText("¥" + costStr);
		// The flag is ORed in, so other paint flags stay, and setting it again on a recycled view
		// changes nothing.
		mViewsHolder.goodsCost.getPaint().setFlags(mViewsHolder.goodsCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );//中间划线
		mViewsHolder.kuCun.setText(kuCunText01 + totalInt);
		mViewsHolder.salesTxt.setText(salesText + buycountInt);
		mViewsHolder.shopName.setText(shopNameStr);
		// A new BitmapUtils is made for every bind and loads imageUrl into the row's image view.
		BitmapUtils mBitmapUtils = new BitmapUtils(mContext);
		mBitmapUtils.display(mViewsHolder.goodsImg,imageUrl);
		
		// The click listener is replaced on every bind, so a recycled view always reports the map
		// of the row it now shows.
		mViewsHolder.searchItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mOnSearchItemClickListener.onSearchItemClick(dataMap);
			}
		});
		
		return convertView;
	}
	
	public void setOnSearchItemClickListener(OnSearchItemClickListener mOnSearchListItemClickListener){
		mOnSearchItemClickListener = mOnSearchListItemClickListener;
	}
	
	public interface OnSearchItemClickListener{
		public void onSearchItemClick(HashMap<String, Object> data);
	}
	
	class ViewsHolder{
		@ViewInject(R.id.search_item)
		private View searchItem;
		@ViewInject(R.id.goods_img)
		private ImageView goodsImg;
		@ViewInject(R.id.title)
		private TextView title;
		@ViewInject(R.id.goods_price)
		private TextView goodsPrice;
		@ViewInject(R.id.goods_cost)
		private TextView goodsCost;
		@ViewInject(R.id.ku_cun)
		private TextView kuCun;
		@ViewInject(R.id.sales_txt)
		private TextView salesTxt;
		@ViewInject(R.id.shop_name)
		private TextView shopName;
	}
	
	
}
