/*
 * Tests whether a string has any character left after trimming.
 */
package com.renrato.app.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	// null、空串及全空白都算空
	public static boolean isNotEmpty(String str) {
		return str != null && str.trim().length() > 0;
	}
}
