// Stand-in for xUtils 2 HttpRequest (not served by any registry), written from the app's callers: only the method enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
