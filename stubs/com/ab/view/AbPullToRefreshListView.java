// Stands in for the AndBase library (own code, only the members this app calls).
package com.ab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ab.net.AbHttpItem;

/** A ListView that refreshes on a pull down and loads more at the last row (see AbPullHelper). */
public class AbPullToRefreshListView extends ListView {
	private final AbPullHelper pull;

	public AbPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new AbPullHelper(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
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

	/** 0: no more data (stop loading more until the next refresh); 1: rows were added. */
	public void onScrollComplete(int more) {
		pull.complete(false, more);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		pull.onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
}
