package com.talrivel.survey.b.android.renrato.video;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存中的缩略图缓存，按路径存取；总大小不超过最大可用内存的1/8，超出时丢掉最久没用的
 */
public class MemoryCache {

	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public Bitmap get(String id) {
		return cache.get(id);
	}

	public void put(String id, Bitmap bitmap) {
		cache.put(id, bitmap);
	}

}
