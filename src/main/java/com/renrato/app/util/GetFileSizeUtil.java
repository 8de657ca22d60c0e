/*
 * Adds up file sizes recursively under a path and formats byte counts as plain megabyte numbers,
 * through a lazily created shared instance.
 */
package com.renrato.app.util;

import java.io.File;
import java.util.Locale;

/**
 * 文件(夹)大小工具类
 */
public class GetFileSizeUtil {
	private static GetFileSizeUtil instance;

	public static GetFileSizeUtil getInstance() {
		if (instance == null) {
			instance = new GetFileSizeUtil();
		}
		return instance;
	}

	// 文件或目录(含子目录)的总字节数，不存在时为0
	public long readfileSize(String path) {
		return getSize(new File(path));
	}

	private long getSize(File f) {
		if (!f.isDirectory()) {
			// A missing path is not a directory, and File.length gives 0 for it, which is where
			// the 0 for missing paths comes from.
			return f.length();
		}
		long size = 0;
		File[] files = f.listFiles();
		if (files != null) {
			for (File item : files) {
				size += getSize(item);
			}
		}
		return size;
	}

	// 字节数转成以M为单位、两位小数的纯数字，如"1.25"（设置页把它当数字解析）
	public String formatSizeInMb(long size) {
		// Divides by 1048576 (1024 × 1024), so 1310720 bytes gives "1.25". Locale.US keeps the
		// decimal separator a dot.
		return String.format(Locale.US, "%.2f", size / 1048576.0);
	}
}
