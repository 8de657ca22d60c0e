/*
 * Wraps ViewPager so that an IllegalArgumentException thrown during its touch handling is printed
 * and the event is reported as not handled, instead of the exception escaping.
 */
package com.talrivel.survey.b.android.renrato.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 触摸事件抛出IllegalArgumentException时不崩溃，改为返回false
 * @className MyAoyouViewPager
 * @package com.talrivel.survey.b.android.renrato.weight
 */
public class MyAoyouViewPager extends ViewPager {

	public MyAoyouViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAoyouViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		try {
			return super.onTouchEvent(arg0);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// False means the event was not consumed. On ACTION_DOWN, that keeps the rest of the
		// gesture from reaching this pager.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		try {
			return super.onInterceptTouchEvent(arg0);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// False lets child views keep receiving the event instead of the pager taking over the
		// gesture.
		return false;
	}
	
}
