// Stand-in for xUtils 2 ResponseInfo (not served by any registry), written from the app's callers: the result of a request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
