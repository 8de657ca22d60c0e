/*
 * Decodes drawable resources straight from their raw streams and wraps them as BitmapDrawable
 * objects. It also builds two-state button selectors for pressed and normal.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片资源工具：大背景图直接从资源流解码，不经过Resources的缓存。
 */
public class BitmapUtils {

	/** 以资源原始尺寸解码为Bitmap */
	public static Bitmap readBitMap(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// decodeStream returns null when the stream cannot be decoded. The finally block
			// closes the stream in either case.
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static BitmapDrawable getBitmapDrawable(int resId, Context context) {
		return new BitmapDrawable(context.getResources(), readBitMap(context, resId));
	}

	/** 按钮背景：按下时显示pressed，其余状态显示normal */
	public static StateListDrawable newSelector(Context context, int normal, int pressed) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed },
				context.getResources().getDrawable(pressed));
		// The empty state set matches every state, so it is added after the pressed entry, because
		// StateListDrawable uses the first entry that matches.
		selector.addState(new int[] {}, context.getResources().getDrawable(normal));
		return selector;
	}
}
