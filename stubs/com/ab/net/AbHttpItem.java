// Stands in for the AndBase library (own code, only the members this app calls).
package com.ab.net;

/** One job for AbHttpQueue: its callback's get() runs in the background, then update() on the main thread. */
public class AbHttpItem {
	public AbHttpCallback callback;
}
