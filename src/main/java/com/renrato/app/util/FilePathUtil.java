/*
 * Turns a Uri into a filesystem path. File Uris and Uris without a scheme use their path directly.
 * Content Uris are queried for the media DATA column. Any other scheme, an empty result or a query
 * error gives null.
 */
package com.renrato.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件路径工具类
 */
public class FilePathUtil {

	// 把file://或content://形式的Uri转成本地文件路径，取不到时返回null
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A scheme-less Uri such as "/sdcard/a.jpg" is taken as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String path = null;
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
						null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					// getColumnIndex returns -1 when the provider has no such column, which leaves
					// path null.
					if (index >= 0) {
						path = cursor.getString(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return path;
		}
		return null;
	}
}
