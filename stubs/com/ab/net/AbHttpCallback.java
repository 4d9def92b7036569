// Stands in for the AndBase library (own code, only the members this app calls).
package com.ab.net;

/** get() runs on AbHttpQueue's worker thread; update() runs afterwards on the main thread. */
public interface AbHttpCallback {
	void update();

	void get();
}
