/*
 * An abstract fragment base that makes subclasses implement onFirstShow and tells an optional
 * LayoutCreateListener when onActivityCreated runs, before the framework's own handling in super.
 */
package com.jalvelor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	
	public abstract void onFirstShow();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if(mLayoutCreateListener != null) {
			mLayoutCreateListener.onLayoutCreated();
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	private LayoutCreateListener mLayoutCreateListener = null;
	
	public interface LayoutCreateListener {
		void onLayoutCreated();
	}
	
	public void setOnLayoutCreateListener(LayoutCreateListener l){
		mLayoutCreateListener = l;
	}

}
