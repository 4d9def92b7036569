// Stands in for the AndBase library (own code, only the members this app calls).
package com.ab.view;

/** Told the 0-based page index each time AbPlayView shows another page (main thread). */
public interface AbOnChangeListener {
	void onChange(int position);
}
