// Stands in for the AndBase library (own code): the pull-to-refresh behaviour shared by
// AbPullToRefreshListView and AbPullToRefreshGridView.
package com.ab.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;

/**
 * A drag downwards by more than 50dp that starts with the first row at the top runs the refresh
 * item; showing the last row runs the scroll item once until onScrollComplete or onRefreshComplete.
 */
class AbPullHelper implements AbsListView.OnScrollListener {
	AbHttpItem refreshItem, scrollItem;
	ListAdapter adapter;
	private final AbsListView list;
	private final float pullDistance;
	private float downY = -1;
	private boolean loading, noMore;

	AbPullHelper(AbsListView list) {
		this.list = list;
		pullDistance = 50 * list.getResources().getDisplayMetrics().density;
		list.setOnScrollListener(this);
	}

	/** Sees every touch event before the list handles it. */
	void onTouch(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			View first = list.getChildAt(0);
			boolean atTop = list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
			downY = atTop ? ev.getY() : -1;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			boolean pulled = action == MotionEvent.ACTION_UP && downY >= 0 && ev.getY() - downY > pullDistance;
			downY = -1;
			if (pulled && refreshItem != null) {
				AbHttpQueue.getInstance().downloadBeforeClean(refreshItem);
			}
		}
	}

	/** A refresh re-enables loading more; a page result of 0 stops it. */
	void complete(boolean refresh, int more) {
		loading = false;
		if (refresh) {
			noMore = false;
		} else if (more == 0) {
			noMore = true;
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		if (scrollItem != null && !loading && !noMore && adapter != null && adapter.getCount() > 0
				&& total > 0 && first + visible == total) {
			loading = true;
			AbHttpQueue.getInstance().download(scrollItem);
		}
	}
}
