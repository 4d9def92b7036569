/*
 * Converts dp to pixels using the density read at construction; 3 dp at density 1.5 rounds 4.5 to
 * 5.
 */
package com.jalvelor.tools;

import android.content.Context;

/**
 * 改变类型 (dp值 转 px值)
 */
public class ChangeType {

	private float density;

	public ChangeType(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public int dip2px(float dpValue) {
		return Math.round(dpValue * density);
	}
}
