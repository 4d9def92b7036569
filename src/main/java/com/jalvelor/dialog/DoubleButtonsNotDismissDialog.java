/*
 * A confirmation dialog with a hint text, two buttons and an optional extra content area, all
 * built from one layout inflated in the constructor. Button clicks go only to the caller's
 * positive or negative listener, and neither button closes the dialog, so callers dismiss it
 * themselves. Every setter returns the dialog so calls can be chained after construction.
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

public class DoubleButtonsNotDismissDialog extends Dialog {

    /**
     * Field initializers such as defaultContentLayout and btnClickListener run after super() and
     * before this body, so both are already set when they are used here. The extra content area
     * and its divider start hidden and appear only once addContentView receives a view.
     */
    public DoubleButtonsNotDismissDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View contentView = mLayoutInflater.inflate(defaultContentLayout, null);
        hintTextView = (TextView) contentView.findViewById(R.id.hint_txt);
        addView = (LinearLayout) contentView.findViewById(R.id.add_view);
        addViewBtmLine = contentView.findViewById(R.id.add_view_btm_line);
        addView.setVisibility(View.GONE);
        addViewBtmLine.setVisibility(View.GONE);
        positiveButton = (Button) contentView.findViewById(R.id.positive_btn);
        negativeButton = (Button) contentView.findViewById(R.id.negative_btn);
        positiveButton.setOnClickListener(btnClickListener);
        negativeButton.setOnClickListener(btnClickListener);
        this.setContentView(contentView);
    }


    LinearLayout addView;
    View addViewBtmLine;

    /**
     * Takes a single View, so it overloads rather than overrides Dialog's two-argument
     * addContentView. A null view is ignored, and each non-null call appends below the earlier
     * ones and shows the area with its divider.
     */
    public DoubleButtonsNotDismissDialog addContentView(View view) {
        if (view != null) {
            addView.addView(view);
            addView.setVisibility(View.VISIBLE);
            addViewBtmLine.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Returns the area to its constructed state, with no children and both the area and its
     * divider hidden.
     */
    public DoubleButtonsNotDismissDialog clearContentAllChildren() {
        addView.removeAllViews();
        addView.setVisibility(View.GONE);
        addViewBtmLine.setVisibility(View.GONE);
        return this;
    }

    DialogFactory.OnPositiveClickListener mOnPositiveClickListener;
    DialogFactory.OnNegativeClickListener mOnNegativeClickListener;

    int defaultContentLayout = R.layout.dialog_layout_double_buttons;
    TextView hintTextView;
    Button positiveButton, negativeButton;

    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Matches the clicked view by identity against the two buttons. A null listener makes
            // the click do nothing, and the dialog stays open either way.
            if (view == positiveButton) {
                if (mOnPositiveClickListener != null) {
                    mOnPositiveClickListener.onPositiveClick();
                }
            } else if (view == negativeButton) {
                if (mOnNegativeClickListener != null) {
                    mOnNegativeClickListener.onNegativeClick();
                }
            }
        }
    };

    public DoubleButtonsNotDismissDialog setOnPositiveClickListener(DialogFactory.OnPositiveClickListener pl) {
        this.mOnPositiveClickListener = pl;
        return this;
    }

    public DoubleButtonsNotDismissDialog setOnNegativeClickListener(DialogFactory.OnNegativeClickListener nl) {
        this.mOnNegativeClickListener = nl;
        return this;
    }

    public DoubleButtonsNotDismissDialog setHint(String hintString) {
        hintTextView.setText(hintString);
        return this;
    }

    public DoubleButtonsNotDismissDialog setNegativeBtnText(String textStr) {
        negativeButton.setText(textStr);
        return this;
    }

    public DoubleButtonsNotDismissDialog setPositiveBtnText(String textStr) {

        positiveButton.setText(textStr);
        return this;

    }

}
