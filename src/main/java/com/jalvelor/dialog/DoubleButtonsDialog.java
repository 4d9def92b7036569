/*
 * Shows a two-button dialog with a hint text and an optional area for extra views added by the
 * caller. The constructor inflates the layout, hides the extra area and its bottom line, and
 * attaches one shared listener to both buttons; setters return this for chaining. Any button tap
 * dismisses the dialog first and then calls the matching listener if one is set.
 */
package com.jalvelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvelor.activity.R;

public class DoubleButtonsDialog extends Dialog
{
	int defaultContentLayout = R.layout.dialog_layout_double_buttons;
	
	// 自定义监听器对象
	DialogFactory.OnPositiveClickListener mOnPositiveClickListener;
	DialogFactory.OnNegativeClickListener mOnNegativeClickListener;
	
	// 对话框控件
	TextView hintTextView;
	LinearLayout addView;
	View addViewBtmLine;
	Button positiveButton;
	Button negativeButton;
	
	// The click listener for ok and cancel button
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		// Because dismiss runs before the callback, the dialog closes even when no listener is
		// set. A callback that shows this dialog again is not undone by the dismiss.
		public void onClick(View view) {
			// 对话框消失
			DoubleButtonsDialog.this.dismiss();
			
			// The positive button was clicked
			if (view == positiveButton && mOnPositiveClickListener != null)
				mOnPositiveClickListener.onPositiveClick();
			// The negative button was clicked
			else if (view == negativeButton && mOnNegativeClickListener != null)
				mOnNegativeClickListener.onNegativeClick();
		}
	};
	
	public DoubleButtonsDialog(Context context, int theme)
	{
		super(context, theme);
		
		// 获取布局构建器
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		// 创建自定义布局
		View contentView = mLayoutInflater.inflate(defaultContentLayout, null);
		
		// 获取对话框控件
		hintTextView = (TextView) contentView.findViewById(R.id.hint_txt);
		addView = (LinearLayout) contentView.findViewById(R.id.add_view);
		addViewBtmLine = contentView.findViewById(R.id.add_view_btm_line);
		// The extra area and its divider start hidden, so a dialog with no added views shows no
		// empty space between the hint and the buttons.
		addView.setVisibility(View.GONE);
		addViewBtmLine.setVisibility(View.GONE);
		positiveButton = (Button) contentView.findViewById(R.id.positive_btn);
		negativeButton = (Button) contentView.findViewById(R.id.negative_btn);
		
		// 设置按钮点击监听
		positiveButton.setOnClickListener(btnClickListener);
		negativeButton.setOnClickListener(btnClickListener);
		
		// Set content view
		setContentView(contentView);
	}
	
	/**
	 * 添加View
	 * @param view
	 * @return
	 */
	public DoubleButtonsDialog addContentView(View view)
	{
		// A null view is ignored. Each non-null view is appended after earlier ones, and both the
		// area and its divider become visible.
		if (view != null)
		{
			addView.addView(view);
			addView.setVisibility(View.VISIBLE);
			addViewBtmLine.setVisibility(View.VISIBLE);
		}
		
		return this;
	}
	
	/**
	 * 清除所有子view
	 * @return
	 */
	public DoubleButtonsDialog clearContentAllChildren()
	{
		// Returns the area to its initial hidden state, so addContentView can refill it before the
		// next showing.
		addView.removeAllViews();
		addView.setVisibility(View.GONE);
		addViewBtmLine.setVisibility(View.GONE);
		
		return this;
	}
	
	/**
	 * 设置正按钮点击监听器
	 * @param pl
	 * @return
	 */
	public DoubleButtonsDialog setOnPositiveClickListener(DialogFactory.OnPositiveClickListener pl)
	{
		this.mOnPositiveClickListener = pl;
		return this;
	}
	
	/**
	 * 设置负按钮点击监听器
	 * @param nl
	 * @return
	 */
	public DoubleButtonsDialog setOnNegativeClickListener(DialogFactory.OnNegativeClickListener nl)
	{
		this.mOnNegativeClickListener = nl;
		return this;
	}
	
	/**
	 * 设置Hint文本
	 * @param hintString
	 * @return
	 */
	public DoubleButtonsDialog setHint(String hintString)
	{
		hintTextView.setText(hintString);
		return this;
	}
	
	/**
	 * 设置负按钮文本
	 * @param textStr
	 * @return
	 */
	public DoubleButtonsDialog setNegativeBtnText(String textStr)
	{
		negativeButton.setText(textStr);
		return this;
	}
	
	/**
	 * 设置正按钮文本
	 * @param textStr
	 * @return
	 */
	public DoubleButtonsDialog setPositiveBtnText(String textStr)
	{
		positiveButton.setText(textStr);
		return this;
	}
}
