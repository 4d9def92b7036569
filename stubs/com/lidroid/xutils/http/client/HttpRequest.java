// Stands in for the xUtils library's HttpRequest (own code, only the members this app calls).
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
