// Stands in for the AndBase library (own code, only the members this app calls).
package com.ab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ab.net.AbHttpItem;

/** Holds a GridView that refreshes on a pull down and loads more at the last cell (see AbPullHelper). */
public class AbPullToRefreshGridView extends FrameLayout {
	private final GridView grid;
	private final AbPullHelper pull;

	public AbPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		grid = new GridView(context);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pull = new AbPullHelper(grid);
	}

	public GridView getGridView() {
		return grid;
	}

	public void setAdapter(ListAdapter adapter) {
		grid.setAdapter(adapter);
		pull.adapter = adapter;
	}

	public void setRefreshItem(AbHttpItem item) {
		pull.refreshItem = item;
	}

	public void setScrollItem(AbHttpItem item) {
		pull.scrollItem = item;
	}

	public void onRefreshComplete() {
		pull.complete(true, 1);
	}

	/** 0: no more data (stop loading more until the next refresh); 1: cells were added. */
	public void onScrollComplete(int more) {
		pull.complete(false, more);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		pull.onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
}
