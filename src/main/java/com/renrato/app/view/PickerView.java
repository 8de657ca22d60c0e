/*
 * Lays the list out vertically around the view's centre. Row i sits (i - mCurrentSelected) row
 * heights from the centre, shifted by the drag offset mMoveLen. Dragging adds to mMoveLen and
 * moves the selection whenever the offset passes half a row. On release, mAlignTask eases the
 * offset back to zero frame by frame and then reports the centred item.
 */
package com.renrato.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滚动的选择器：中间一行为选中项，越远的行字越小越淡。松手后对齐到最近的一行并回调 onSelect
 */
public class PickerView extends View {
	/** 可见行数 */
	private static final int VISIBLE_ROWS = 5;
	private static final long FRAME_TIME = 10;

	private List<String> mDataList = new ArrayList<String>();
	/**
	 * Index of the centred item; dragging keeps it within the list.
	 */
	private int mCurrentSelected = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRowHeight;
	private float mMaxTextSize;
	private float mMinTextSize;
	/** 手指拖动产生的偏移，向下为正 */
	private float mMoveLen = 0;
	private float mLastDownY;
	private Drawable mForeground;
	private onSelectListener mSelectListener;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.BLACK);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> datas) {
		mDataList = datas;
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * 选中行上覆盖的前景图
	 */
	public void setWheelForeground(int resource) {
		mForeground = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: h=500 gives 100 px rows, 60 px text at the centre and 30 px at the edges.
		mRowHeight = h / (float) VISIBLE_ROWS;
		mMaxTextSize = mRowHeight * 0.6f;
		mMinTextSize = mMaxTextSize / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		// The foreground is drawn before the text, so the selected row's text appears over it.
		if (mForeground != null) {
			mForeground.setBounds(0, (int) (centerY - mRowHeight / 2), getWidth(), (int) (centerY + mRowHeight / 2));
			mForeground.draw(canvas);
		}
		for (int i = 0; i < mDataList.size(); i++) {
			float y = centerY + (i - mCurrentSelected) * mRowHeight + mMoveLen;
			float distance = Math.abs(y - centerY);
			// Rows more than half the height plus one row from the centre are off screen and
			// skipped.
			if (distance > getHeight() / 2f + mRowHeight) {
				continue;
			}
			// 1 at the centre row, falling to 0 at the edge of the view.
			float scale = Math.max(0, 1 - distance / (getHeight() / 2f));
			// Example with h=500: a row 100 px from the centre has scale 0.6, so its text is 48 px
			// and its alpha is 185.
			mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Font top is negative and bottom positive, so this baseline centres the glyphs
			// vertically on y.
			float baseline = y - (fm.bottom + fm.top) / 2f;
			canvas.drawText(mDataList.get(i), getWidth() / 2f, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any alignment still running so it does not fight the new drag.
			removeCallbacks(mAlignTask);
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example with 100 px rows: dragging 170 px down from item 3 goes from 170 to 70 (item
			// 2) to -30 (item 1).
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// Whole rows moved past the centre change the selection.
			while (mMoveLen > mRowHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mRowHeight;
			}
			while (mMoveLen < -mRowHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mRowHeight;
			}
			// At the first or last item the list only follows the finger for half a row.
			mMoveLen = Math.max(-mRowHeight / 2, Math.min(mRowHeight / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel also aligns the offset and reports the selection.
			post(mAlignTask);
			break;
		}
		return true;
	}

	/** 松手后逐帧把偏移归零，结束时回调选中项 */
	private Runnable mAlignTask = new Runnable() {
		@Override
		public void run() {
			// Each frame removes a quarter of the remaining offset, with a minimum of 2 px: 40
			// becomes 30, then 22.5, and 2 px or less snaps to 0.
			float step = Math.max(2, Math.abs(mMoveLen) / 4);
			if (Math.abs(mMoveLen) <= step) {
				mMoveLen = 0;
				invalidate();
				// Reported on every release, even when the selection did not change.
				if (mSelectListener != null) {
					mSelectListener.onSelect(mDataList.get(mCurrentSelected));
				}
			} else {
				mMoveLen -= Math.signum(mMoveLen) * step;
				invalidate();
				postDelayed(this, FRAME_TIME);
			}
		}
	};
}
