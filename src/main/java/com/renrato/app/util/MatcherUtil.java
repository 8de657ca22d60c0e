/*
 * Checks a number against RegularUtil.REGEX_PHONE, and null fails.
 */
package com.renrato.app.util;

import java.util.regex.Pattern;

/**
 * 正则校验工具类
 */
public class MatcherUtil {

	// 手机号：见RegularUtil.REGEX_PHONE
	public static boolean isMobileNum(String mobile) {
		return mobile != null && Pattern.matches(RegularUtil.REGEX_PHONE, mobile);
	}
}
