package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 放在列表里的多行输入框（如拍照列表脚部的备注）：
 * 文字超出输入框高度时，手指在框内拖动滚动的是输入框自身的文字，而不是外层列表
 */
public class EditTextUtils extends EditText {

	public EditTextUtils(Context context) {
		super(context);
	}

	public EditTextUtils(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextUtils(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canScrollVertically(1) || canScrollVertically(-1)) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return super.onTouchEvent(event);
	}

}
