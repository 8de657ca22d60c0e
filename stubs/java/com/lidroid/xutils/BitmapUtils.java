// Stand-in for xUtils 2 BitmapUtils (not served by any registry), written from the app's callers: loads an image from http(s) or a local file on a background thread, scaled down to the screen, into an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	/** 所有实例共用的内存缓存，按uri */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** 每个ImageView最后要显示的uri（只在主线程读写），复用的View只显示最后一次的图 */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();
	private final Context context;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void display(final ImageView view, final String uri) {
		if (TextUtils.isEmpty(uri)) {
			PENDING.remove(view);
			showFailed(view, loadFailedImage);
			return;
		}
		Bitmap cached = CACHE.get(uri);
		if (cached != null) {
			PENDING.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		PENDING.put(view, uri);
		final int failedImage = loadFailedImage;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final int maxWidth = metrics.widthPixels;
		final int maxHeight = metrics.heightPixels;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = decode(readBytes(uri), maxWidth, maxHeight);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (loaded != null) {
					CACHE.put(uri, loaded);
				}
				final Bitmap bitmap = loaded;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(PENDING.get(view))) {
							return;
						}
						PENDING.remove(view);
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else {
							showFailed(view, failedImage);
						}
					}
				});
			}
		});
	}

	private static void showFailed(ImageView view, int failedImage) {
		if (failedImage != 0) {
			view.setImageResource(failedImage);
		}
	}

	/** http(s)地址下载，其他当作本地文件路径（可带file://） */
	private static byte[] readBytes(String uri) throws IOException {
		InputStream in;
		HttpURLConnection conn = null;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (conn.getResponseCode() >= 300) {
				conn.disconnect();
				throw new IOException(uri + ": " + conn.getResponseCode());
			}
			in = conn.getInputStream();
		} else {
			in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 按2的倍数缩小到不比屏幕大很多 */
	private static Bitmap decode(byte[] data, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
