// Stand-in for xUtils 2 HttpUtils (not served by any registry), written from the app's callers: starts requests and downloads on a shared thread pool.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	public static final HttpCache sHttpCache = new HttpCache();
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/** 结果为响应文本 */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, null, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}

	/** 用GET把url下载到target，结果为该文件 */
	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, new File(target),
				callBack);
		EXECUTOR.execute(handler);
		return handler;
	}
}
