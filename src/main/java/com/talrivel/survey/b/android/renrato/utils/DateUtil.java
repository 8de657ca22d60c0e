package com.talrivel.survey.b.android.renrato.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 日期格式化工具。显示用的方法对null日期返回空串。
 */
public class DateUtil {

	private static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String formatDateFull(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	/** yyyy-MM-dd HH:mm（定损单出险时间） */
	public static String formatDateToMinute(Date date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/** yyyy-MM-dd */
	public static String dateToStr(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/** yyyy-MM-dd HH:mm:ss，与strToFullDate互逆 */
	public static String dateToFullStr(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	/** yyyy-MM-dd HH:mm:ss 文本转日期，格式不对时为null */
	public static Date strToFullDate(String str) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(str, new ParsePosition(0));
	}

	/** yyyyMMddHHmmss，用于文件名 */
	public static String dateToFullString(Date date) {
		return format(date, "yyyyMMddHHmmss");
	}

	/** yyyyMMdd */
	public static String dateToDateStr(Date date) {
		return format(date, "yyyyMMdd");
	}

	/**
	 * 随机串
	 * @param numberFlag true只含数字，false数字和字母
	 * @param length 长度
	 */
	public static String createRandom(boolean numberFlag, int length) {
		String chars = numberFlag ? "0123456789" : "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
