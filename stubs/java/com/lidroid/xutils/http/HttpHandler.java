// Stand-in for xUtils 2 HttpHandler (not served by any registry), written from the app's callers: one request run with HttpURLConnection on a background thread; its callbacks are posted to the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs as a plain Runnable on the HttpUtils pool and posts callbacks through a main-looper
 * Handler, while xUtils 2 makes HttpHandler an async task over Apache HttpClient.
 */
public class HttpHandler<T> implements Runnable {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	/** 下载目标，为null时结果是响应文本 */
	private final File target;
	private final RequestCallBack<T> callBack;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;
	private long lastProgress;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
			RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.callBack = callBack;
	}

	/** 取消后不再回调；mayInterruptIfRunning为true时同时断开连接 */
	public void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (mayInterruptIfRunning && conn != null) {
			conn.disconnect();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setRequestMethod(method.name());
			if (params != null && method != HttpRequest.HttpMethod.GET) {
				writeBody(conn, params.getEntity());
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				conn.disconnect();
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			final T result;
			InputStream in = conn.getInputStream();
			try {
				if (target != null) {
					result = (T) readToFile(in, conn.getContentLength());
				} else {
					result = (T) readString(in, conn.getContentType());
				}
			} finally {
				in.close();
				conn.disconnect();
			}
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(new ResponseInfo<T>(result));
				}
			});
		} catch (Exception e) {
			final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(error, error.getMessage());
				}
			});
		}
	}

	private void writeBody(HttpURLConnection conn, HttpEntity entity) throws IOException {
		final long total = entity.getContentLength();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		if (total >= 0) {
			conn.setFixedLengthStreamingMode(total);
		} else {
			conn.setChunkedStreamingMode(0);
		}
		OutputStream out = new FilterOutputStream(conn.getOutputStream()) {
			private long current;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				current += len;
				progress(total, current, true);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				current++;
				progress(total, current, true);
			}
		};
		entity.writeTo(out);
		out.close();
	}

	private File readToFile(InputStream in, long total) throws IOException {
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			long current = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (cancelled) {
					throw new IOException("cancelled");
				}
				out.write(buffer, 0, len);
				current += len;
				progress(total, current, false);
			}
		} finally {
			out.close();
		}
		return target;
	}

	private static String readString(InputStream in, String contentType) throws IOException {
		String charset = "UTF-8";
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return new String(out.toByteArray(), charset);
	}

	/** 进度最多每100毫秒通知一次，结束时一定通知 */
	private void progress(final long total, final long current, final boolean isUploading) {
		long now = System.currentTimeMillis();
		if (now - lastProgress < 100 && current != total) {
			return;
		}
		lastProgress = now;
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	private void post(final Runnable runnable) {
		if (callBack == null || cancelled) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					runnable.run();
				}
			}
		});
	}
}
