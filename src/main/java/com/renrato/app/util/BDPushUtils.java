/*
 * Reads one application-level meta-data entry through the package manager, returning its string
 * form, or null when the context, key, bundle or entry is missing.
 */
package com.renrato.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 百度推送/分享相关工具
 */
public class BDPushUtils {

	// 读取AndroidManifest.xml中<application>下<meta-data android:name=metaKey>的值，取不到时返回null
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(metaKey);
				// Values that are not strings are converted with toString, so an integer entry
				// 12345 is returned as "12345".
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
