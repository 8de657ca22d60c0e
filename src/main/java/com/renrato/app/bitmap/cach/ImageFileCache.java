/*
 * Returns the path of the app's external cache directory, reached through the application
 * singleton, so it is only usable after the application's onCreate has run.
 */
package com.renrato.app.bitmap.cach;

import com.renrato.app.application.RenraToApplication;

/**
 * 图片磁盘缓存
 */
public class ImageFileCache {

	// 图片磁盘缓存目录：ImageLoader未另设目录，缓存在应用的外部cache目录，DataCleanManager.cleanExternalCache清的也是它
	public static String getDirectory() {
		return RenraToApplication.getInstance().getExternalCacheDir().getPath();
	}
}
