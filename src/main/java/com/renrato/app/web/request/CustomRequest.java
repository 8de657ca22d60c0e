/*
 * Volley request whose response body is decoded to a String and handed to a CustomListener with
 * status 0. Failures go to the Volley ErrorListener given at construction.
 */
package com.renrato.app.web.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * 返回字符串的Volley请求，结果交给 CustomListener（status 0 为成功，-1 为失败）
 */
public class CustomRequest extends Request<String> {

	public interface CustomListener {
		void onResponse(int status, String data, String msg);
	}

	private final CustomListener listener;

	/**
	 * Without a method argument the request is a POST.
	 */
	public CustomRequest(String url, CustomListener listener, Response.ErrorListener errorListener) {
		this(Method.POST, url, listener, errorListener);
	}

	public CustomRequest(int method, String url, CustomListener listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String data;
		try {
			data = new String(response.data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset.
			data = new String(response.data);
		}
		// A null cache entry means this response is not stored in Volley's cache.
		return Response.success(data, null);
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(0, response, null);
	}
}
