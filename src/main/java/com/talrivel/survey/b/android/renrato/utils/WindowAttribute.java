package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class WindowAttribute {

	private DisplayMetrics metrics;

	public WindowAttribute(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public int selfwindowWidth() {
		return metrics.widthPixels;
	}

	public int selfwindowHeight() {
		return metrics.heightPixels;
	}
}
