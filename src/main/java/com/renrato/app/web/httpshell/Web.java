/*
 * Static gateway for network calls. getQuery captures a URL and returns an IQuery whose GET and
 * POST methods build a CustomRequest or a CustomRequestMap. send gives each request an 8 s timeout
 * and no caching, adds it to the single lazily created RequestQueue and returns a Req bound to it.
 * Responses reach the caller's OnRespListener through small adapters, and getBusinessManager
 * gathers device and app details for BusinessManager.getInstance.
 */
package com.renrato.app.web.httpshell;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.renrato.app.application.RenraToApplication;
import com.renrato.app.config.AppConfig;
import com.renrato.app.facade.servlet.BusinessManager;
import com.renrato.app.web.request.CustomRequest;
import com.renrato.app.web.request.CustomRequestMap;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络访问入口：Volley请求队列、业务管理器和应用版本信息
 */
public class Web {

	private static final int TIMEOUT_MS = 8000;
	private static RequestQueue mQueue;

	/**
	 * Synchronized so concurrent first calls create only one queue, built on
	 * RenraToApplication.getInstance().
	 */
	public static synchronized RequestQueue getRequestQueue() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(RenraToApplication.getInstance());
		}
		return mQueue;
	}

	public static IQuery getQuery(final String url) {
		return new IQuery() {

			@Override
			public IReq queryGet(OnRespListener listener) {
				return send(new CustomRequest(Request.Method.GET, url, toCustomListener(listener), toErrorListener(listener)));
			}

			@Override
			public IReq queryPost(Map<String, Object> reqMap, OnRespListener listener) {
				// 各管理器共用一个参数Map：发送调用时的副本
				return send(new CustomRequestMap(url, new HashMap<String, Object>(reqMap), toCustomListener(listener)));
			}
		};
	}

	private static IReq send(CustomRequest request) {
		// 不重试，慢响应时POST不会重复发送
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		// With caching off, each call reaches the network.
		request.setShouldCache(false);
		getRequestQueue().add(request);
		Req req = new Req();
		req.bindCustomRequest(request);
		return req;
	}

	private static CustomRequest.CustomListener toCustomListener(final OnRespListener listener) {
		return new CustomRequest.CustomListener() {
			@Override
			public void onResponse(int status, String data, String msg) {
				listener.onResp(status, data, msg);
			}
		};
	}

	private static Response.ErrorListener toErrorListener(final OnRespListener listener) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error details are dropped, so a failure arrives as status -1 with null data
				// and message.
				listener.onResp(-1, null, null);
			}
		};
	}

	public static BusinessManager getBusinessManager() {
		Context context = RenraToApplication.getInstance();
		// ANDROID_ID is the device id passed on.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return BusinessManager.getInstance(AppConfig.PLATE_TYPE, deviceId, Build.MODEL, Build.VERSION.RELEASE, "",
				getAppPackageInfo(context).versionName);
	}

	public static PackageInfo getAppPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// An empty PackageInfo spares callers the exception; its versionName is then null.
			return new PackageInfo();
		}
	}
}
