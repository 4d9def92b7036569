// Stands in for the AndBase library (own code, only the members this app calls).
package com.ab.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** A carousel: a ViewPager of pages above a row of page dots; startPlay() moves on every few seconds. */
public class AbPlayView extends LinearLayout {
	private static final long DELAY = 3000;
	private final List<View> pages = new ArrayList<View>();
	private final ViewPager pager;
	private final LinearLayout dots;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AbOnChangeListener listener;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
			}
			handler.postDelayed(this, DELAY);
		}
	};

	public AbPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
				if (listener != null) {
					listener.onChange(position);
				}
			}
		});
		super.addView(pager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		dots = new LinearLayout(context);
		dots.setGravity(Gravity.CENTER);
		int pad = dp(4);
		dots.setPadding(pad, pad, pad, pad);
		super.addView(dots, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Adds one page (the internal pager and dot row are added with the three-argument addView). */
	@Override
	public void addView(View page) {
		pages.add(page);
		LayoutParams lp = new LayoutParams(dp(8), dp(8));
		lp.setMargins(dp(3), 0, dp(3), 0);
		dots.addView(new View(getContext()), lp);
		pager.getAdapter().notifyDataSetChanged();
		markDot(pager.getCurrentItem());
	}

	/** Adds each view as a page; the caller's second argument is not used. */
	public void addViews(List<View> views, int unused) {
		for (View v : views) {
			addView(v);
		}
	}

	public void setPageLineHorizontalGravity(int gravity) {
		dots.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	public void setOnPageChangeListener(AbOnChangeListener l) {
		listener = l;
	}

	public void startPlay() {
		handler.removeCallbacks(next);
		handler.postDelayed(next, DELAY);
	}

	public void stopPlay() {
		handler.removeCallbacks(next);
	}

	private void markDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			dots.getChildAt(i).setBackgroundColor(i == position ? 0xFF333333 : 0xFFBBBBBB);
		}
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
