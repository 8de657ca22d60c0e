/*
 * Formats the current time with a caller-given pattern in the default locale; each call builds its
 * own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.talletia.ngcc.uwc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能： 时间格式化工具
 */
public class DateTimeUtil
{
	/**
	 * 按指定格式返回当前时间，如"yyyyMMdd"
	 */
	public static String getCurrentTime(String pattern)
	{
		SimpleDateFormat formater = new SimpleDateFormat(pattern, Locale.getDefault());
		return formater.format(new Date());
	}
}
