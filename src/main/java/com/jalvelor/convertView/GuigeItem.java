/*
 * A selectable option chip. refresh stores an option's position, id and text and shows the text.
 * Each tap flips a selected flag and reports the position, id, text and new flag to the listener,
 * which must be set before the first tap. setIsClickOk changes the flag without calling the
 * listener.
 */
package com.jalvelor.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvelor.activity.R;

import java.util.HashMap;

public class GuigeItem extends FrameLayout {
	public GuigeItem(Context context) {
		super(context);
		layout = LayoutInflater.from(context).inflate(R.layout.guige_item_layout, null);

		guigeItem = (TextView)layout.findViewById(R.id.guige_item);
		// Field initialisers run before the constructor body, so mOnClickListener is already
		// assigned here.
		guigeItem.setOnClickListener(mOnClickListener);
		addView(layout);
	}

	public void refresh(int position, HashMap<String, Object> guigeItemMap) {
		// A null map leaves the previous position, id and text in place.
		if(guigeItemMap != null) {
			mPosition = position;
			childrenId = (String)guigeItemMap.get("id");
			childrenText = (String)guigeItemMap.get("text");
			guigeItem.setText(childrenText);
			// The id is also stored as the TextView's tag, so code that holds getGuigeItem can
			// read it.
			guigeItem.setTag(childrenId);
		}
	}

	public TextView getGuigeItem() {
		return guigeItem;
	}

	public void setIsClickOk(boolean isClickOk) {
		this.isClickOk = isClickOk;
	}

	public boolean getIsClickOk() {
		return isClickOk;
	}

	private View layout;
	private TextView guigeItem;

	private int mPosition;
	private String childrenId;
	private String childrenText;

	private boolean isClickOk = false;
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The flag is flipped before the callback, so the first tap turns false into true and
			// reports true.
			if(isClickOk) {
				isClickOk = false;
			} else {
				isClickOk = true;
			}
			mOnGuigeItemClickListener.onGuigeItemClick(mPosition, childrenId, childrenText, isClickOk);
		}
	};

	private OnGuigeItemClickListener mOnGuigeItemClickListener;

	// 设置 OnGuigeItemClickListener
	// @param listener
	public void setOnGuigeItemClickListener(OnGuigeItemClickListener listener) {
		mOnGuigeItemClickListener = listener;
	}
	// 监听.onGuigeItemClick()方法，点击"规格"时有效
	public interface OnGuigeItemClickListener {
		public void onGuigeItemClick(int position, String id, String text, boolean isClickOk);
	}
}
