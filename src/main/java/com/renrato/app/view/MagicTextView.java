/*
 * Animates the shown number by posting mTick every FRAME_TIME ms. Each tick moves mCurrent one of
 * STEPS equal increments toward mTarget and stops once it reaches or passes it. start cancels any
 * count still running.
 */
package com.renrato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 数字滚动的TextView：setValueAdd 从0涨到目标值，setValueReduce 从当前值降到0
 */
public class MagicTextView extends TextView {
	private static final int STEPS = 25;
	private static final long FRAME_TIME = 40;

	private double mCurrent;
	private double mTarget;
	private double mStep;
	/** 目标值带小数时保留两位小数，否则按整数显示 */
	private boolean mDecimal;

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 从0增长到 value
	 */
	public void setValueAdd(double value) {
		start(0, value, value);
	}

	/**
	 * 从 value 减少到0
	 */
	public void setValueReduce(double value) {
		start(value, 0, value);
	}

	private void start(double from, double to, double value) {
		removeCallbacks(mTick);
		// The format follows the given value: 12.5 shows two decimals, while 12 shows a rounded
		// integer.
		mDecimal = value != Math.floor(value);
		mCurrent = from;
		mTarget = to;
		// Example: 0 to 100 gives a step of 4, so about 25 ticks of 40 ms, roughly one second.
		mStep = (to - from) / STEPS;
		if (mStep == 0) {
			setText(format(mTarget));
			return;
		}
		setText(format(mCurrent));
		postDelayed(mTick, FRAME_TIME);
	}

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mCurrent += mStep;
			// Ending on the exact target hides any overshoot from the last step.
			if ((mStep > 0 && mCurrent >= mTarget) || (mStep < 0 && mCurrent <= mTarget)) {
				setText(format(mTarget));
			} else {
				setText(format(mCurrent));
				postDelayed(this, FRAME_TIME);
			}
		}
	};

	private String format(double value) {
		if (mDecimal) {
			return String.format(Locale.US, "%.2f", value);
		}
		return String.valueOf(Math.round(value));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the pending tick once the view leaves the window.
		removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}
}
