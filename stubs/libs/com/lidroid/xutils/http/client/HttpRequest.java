// Stand-in for xUtils 2's HttpRequest: here only the holder of the HttpMethod enum that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST exist here; xUtils' HttpMethod also has PUT, DELETE and more.
		 */
		GET, POST
	}
}
