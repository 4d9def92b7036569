/*
 * Shows one titled group of options as a wrapping row of GuigeItem children and keeps at most one
 * of them selected. refresh takes the group's position and a map holding a "text" title and a
 * "guige_item_list" of child maps, then builds one GuigeItem per child map and tags each with its
 * list index. Child clicks come back through one shared listener. It uses that index to find the
 * child in itemList, swaps the selected and normal backgrounds, and forwards the group position
 * with the child's id, name and flag to the OnGuigeClickListener set by the owner.
 */
package com.jalvelor.convertView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvelor.activity.R;
import com.jalvelor.views.AutoNextLineLinearlayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuigeTotalSortItem extends FrameLayout {

	private View layout;

	private TextView guigeTitle;
	private AutoNextLineLinearlayout mAutoNextLineLinearlayout;
	/**
	 * Children in the same order as the source list, so a child's position is its index here; the
	 * click listener relies on this to look a child up.
	 */
	private List<GuigeItem> itemList = new ArrayList<GuigeItem>();

	private int mPosition;
	
	/**
	 * The one child now drawn with the selected background, or null when none is; selecting
	 * another child resets this one first.
	 */
	private GuigeItem currentGuigeItem;
	
	@SuppressLint("InflateParams")
	public GuigeTotalSortItem(Context context) {
		
		super(context);
		
		layout = LayoutInflater.from(context).inflate(R.layout.guige_total_sort_item_layout, null);
		
		guigeTitle = (TextView) layout.findViewById(R.id.guige_title);
		mAutoNextLineLinearlayout = (AutoNextLineLinearlayout) layout.findViewById(R.id.guige_item_list);
		
		addView(layout);
		
	}

	public void refresh(int position, HashMap<String, Object> guigeMap) {
		
		mPosition = position;
		
		String text = (String) guigeMap.get("text");
		guigeTitle.setText(text);
		
		List<HashMap<String, Object>> guigeItemList = (List<HashMap<String, Object>>) guigeMap.get("guige_item_list");
		// A second refresh replaces the earlier items and their selection.
		itemList.clear();
		mAutoNextLineLinearlayout.removeAllViews();
		currentGuigeItem = null;
		for (int i = 0; i < guigeItemList.size(); i++) {
			HashMap<String, Object> guigeItemMap = guigeItemList.get(i);
			GuigeItem mGuigeItem = new GuigeItem(getContext());
			mGuigeItem.setOnGuigeItemClickListener(mOnGuigeItemClickListener);
			mGuigeItem.refresh(i, guigeItemMap);
			itemList.add(mGuigeItem);
			mAutoNextLineLinearlayout.addView(mGuigeItem);
		}
		
	}

	/**
	 * Returns the live list, not a copy, so its contents change on the next refresh.
	 */
	public List<GuigeItem> getGuigeChildrenItems() {
		return itemList;
	}

	private GuigeItem.OnGuigeItemClickListener mOnGuigeItemClickListener = new GuigeItem.OnGuigeItemClickListener() {
		
		@Override
		public void onGuigeItemClick(int position, String childrenId, String childrenName, boolean isClickOk) {
			
			// position is the index given to the child in refresh.
			GuigeItem mGuigeItem = itemList.get(position);
			
			if (isClickOk) {
				
				if (currentGuigeItem != null) {
					currentGuigeItem.getGuigeItem().setBackgroundResource(R.drawable.guige_item_border_bg_nor);
					currentGuigeItem.setIsClickOk(false);
				}
				mGuigeItem.getGuigeItem().setBackgroundResource(R.drawable.guige_item_border_bg_sel);
				
				currentGuigeItem = mGuigeItem;
				
			}else{
				
				currentGuigeItem = null;
				
				mGuigeItem.getGuigeItem().setBackgroundResource(R.drawable.guige_item_border_bg_nor);
				mGuigeItem.setIsClickOk(false);
			}
			
			// Passes this group's own position, not the child's index, so the owner can tell
			// groups apart; the owner must set a listener before any child is clicked, because it
			// is called here without a null check.
			mOnGuigeClickListener.OnGuigeClick(GuigeTotalSortItem.this.mPosition, childrenId, childrenName, isClickOk);
			
		}
	};

	public void setOnGuigeClickListener(OnGuigeClickListener listener) {
		mOnGuigeClickListener = listener;
    }
    
    private OnGuigeClickListener mOnGuigeClickListener;
	
	public interface OnGuigeClickListener {

		void OnGuigeClick(int position, String childrenId, String childrenName, boolean isClickOk);
		
	}
	
}
