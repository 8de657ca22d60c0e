/*
 * Empties the app's external cache directory when external storage is mounted, deleting everything
 * inside it recursively while keeping the directory itself.
 */
package com.renrato.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 本应用数据清除管理器
 */
public class DataCleanManager {

	// 清除外部cache下的内容(/mnt/sdcard/Android/data/com.xxx.xxx/cache)，图片磁盘缓存就在这里
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	// 删除目录下的全部文件和子目录，目录本身保留
	private static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		// listFiles returns null on an I/O error, which is treated here as nothing to delete.
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				// Subdirectories are emptied first, because File.delete does not remove a
				// directory that still has contents.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
