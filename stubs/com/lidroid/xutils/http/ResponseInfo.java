// Stands in for the xUtils library's ResponseInfo (own code, only the members this app calls).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	/** The reply body. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
