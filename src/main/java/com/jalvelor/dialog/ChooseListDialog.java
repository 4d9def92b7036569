/*
 * Shows a list dialog whose rows display the "name" entry of each map passed to refresh and report
 * taps to a DialogFactory.OnChooseItemClickListener. refresh copies the maps into dataList and
 * installs a fresh adapter that remembers the position argument. Each row tap then sends that
 * stored position together with the tapped row's map. The dialog does not dismiss itself on a tap.
 */
package com.jalvelor.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvelor.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseListDialog extends Dialog {
	int defaultContentLayout = R.layout.list_dialog_layout;
	// 自定义监听器对象
	private DialogFactory.OnChooseItemClickListener mOnChooseItemClickListener;
	// 对话框控件
	private ListView dialogList;

	private ListDialogAdapter mListDialogAdapter;

	private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

	class ViewsHolder {
		@ViewInject(R.id.item_name)
		private TextView itemName;
	}

	public ChooseListDialog(Context context, int theme) {
		super(context, theme);
		// 获取布局构建器
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		// 创建自定义布局
		View layout = mLayoutInflater.inflate(defaultContentLayout, null);
		// 获取对话框控件
		dialogList = (ListView) layout.findViewById(R.id.dialog_list);

		// Set content view
		setContentView(layout);
	}

	

	/**
	 * 设置列表数据
	 * 
	 * @param position
	 * @param mDataList
	 */
	public void refresh(int position, List<HashMap<String, Object>> mDataList) {
		dataList.clear();
		// The items are copied into the dialog's own list, so clearing it never empties a list
		// the caller passed before.
		dataList.addAll(mDataList);
		// Each refresh builds a new adapter carrying the new position. With position 2, every row
		// tap reports 2 rather than the row index, together with that row's map.
		mListDialogAdapter = new ListDialogAdapter(position);
		dialogList.setAdapter(mListDialogAdapter);
	}

	/**
	 * 设置列表项点击监听器
	 * 
	 * @param nl
	 * @return
	 */
	public ChooseListDialog setOnChooseItemClickListener(
			DialogFactory.OnChooseItemClickListener nl) {
		this.mOnChooseItemClickListener = nl;
		return this;
	}

	private class ListDialogAdapter extends BaseAdapter {

		private int mPosition = 0;

		public ListDialogAdapter(int position) {
			this.mPosition = position;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewsHolder mViewsHolder;
			// A recycled row reuses its holder. The click listener is replaced on every bind, so
			// it always carries the map of the row now shown.
			if (convertView == null) {
				mViewsHolder = new ViewsHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_dialog_item, null);
				ViewUtils.inject(mViewsHolder, convertView);
				convertView.setTag(mViewsHolder);
			} else {
				mViewsHolder = (ViewsHolder) convertView.getTag();
			}

			final HashMap<String, Object> dataMap = dataList.get(position);
			// The "name" value is cast to String, so a map holding another type under that key
			// throws ClassCastException when the row is drawn.
			String nameStr = (String) dataMap.get("name");

			mViewsHolder.itemName.setText(nameStr);

			mViewsHolder.itemName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnChooseItemClickListener.onAddressItemClick(mPosition,
							dataMap);
				}
			});

			return convertView;
		}
	}

}
