// Stand-in for Tencent Bugly crash reporting (not served by any registry): nothing is reported.
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {

	private CrashReport() {
	}

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
