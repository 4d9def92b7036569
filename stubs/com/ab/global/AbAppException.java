// Stands in for the AndBase library (own code, only the members this app calls).
package com.ab.global;

/** Thrown by AbFileUtil.postFile1 when the upload fails. */
public class AbAppException extends Exception {
	public AbAppException(String message, Throwable cause) {
		super(message, cause);
	}
}
