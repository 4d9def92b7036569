// Stands in for the xUtils library's HttpException (own code, only the members this app calls).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
