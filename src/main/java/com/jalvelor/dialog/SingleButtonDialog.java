/*
 * A one-button message dialog with a hint text and an optional area for extra views, shown only
 * when it holds something. Pressing the button always dismisses the dialog and then calls the
 * positive listener if one is set. Setters return the dialog so they can be chained.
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

public class SingleButtonDialog extends Dialog {

	/**
	 * Field initializers, including defaultContentLayout, run after super() and before this body,
	 * so the layout id is set by the time it is inflated. The extra area and its divider start
	 * hidden.
	 */
	public SingleButtonDialog(Context context, int theme) {
		super(context, theme);
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View contentView = mLayoutInflater.inflate(defaultContentLayout, null);
		hintTextView = (TextView) contentView.findViewById(R.id.hint_txt);
		addView = (LinearLayout) contentView.findViewById(R.id.add_view);
		addViewBtmLine = contentView.findViewById(R.id.add_view_btm_line);
		addView.setVisibility(View.GONE);
		addViewBtmLine.setVisibility(View.GONE);
		positiveButton = (Button) contentView.findViewById(R.id.positive_btn);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissal comes before the listener call, so the dialog closes even when no
				// listener is set.
				dismiss();
				if (mOnPositiveClickListener != null) {
					mOnPositiveClickListener.onPositiveClick();
				}
			}
		});
		this.setContentView(contentView);
	}

	public SingleButtonDialog setHint(String hintString) {
		hintTextView.setText(hintString);
		return this;
	}

	private LinearLayout addView;
	private View addViewBtmLine;

	/**
	 * A null view leaves the area unchanged, while each non-null view is appended and makes the
	 * area and its divider visible.
	 */
	public SingleButtonDialog addMessagerView(View view) {
		if (view != null) {
			addView.addView(view);
			addView.setVisibility(View.VISIBLE);
			addViewBtmLine.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public SingleButtonDialog clearAllChildren() {
		addView.removeAllViews();
		addView.setVisibility(View.GONE);
		addViewBtmLine.setVisibility(View.GONE);
		return this;
	}

	public SingleButtonDialog setBtnText(String btnTextString) {
		positiveButton.setText(btnTextString);
		return this;

	}

	DialogFactory.OnPositiveClickListener mOnPositiveClickListener;

	public SingleButtonDialog setOnPositiveClickListener(DialogFactory.OnPositiveClickListener pl) {
		this.mOnPositiveClickListener = pl;
		return this;
	}

	int defaultContentLayout = R.layout.dialog_layout_single_button;
	TextView hintTextView;
	Button positiveButton;
}
