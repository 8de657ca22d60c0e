package com.talrivel.survey.b.android.renrato.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renrato.app.R;

/**
 * 可侧滑删除的列表行：左边是行内容，右边是隐藏的删除区（R.id.holder），
 * 向左滑动时露出删除区。触摸事件由ListViewCompat转交过来（onRequireTouchEvent）。
 */
public class SlideView extends LinearLayout {

	// 滑动状态
	public static final int SLIDE_STATUS_OFF = 0;			// 收起
	public static final int SLIDE_STATUS_START_SCROLL = 1;	// 开始滑动
	public static final int SLIDE_STATUS_ON = 2;			// 滑出

	private static final int TAN = 2;	// 横向位移超过纵向位移的2倍才算侧滑

	private Scroller mScroller;
	private ViewGroup mViewContent;
	private View mHolder;
	private OnSlideListener mOnSlideListener;
	private int mLastX = 0;
	private int mLastY = 0;

	public interface OnSlideListener {
		/**
		 * @param view 发生滑动的SlideView
		 * @param status SLIDE_STATUS_OFF、SLIDE_STATUS_START_SCROLL或SLIDE_STATUS_ON
		 */
		void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		initView(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mScroller = new Scroller(context);
		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(context, R.layout.privatelisting_delete_merge, this);
		mViewContent = findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	/**
	 * 放入行内容
	 */
	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * 收起删除区
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0, 0);
		}
	}

	/**
	 * 处理列表转交的触摸事件
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		int holderWidth = mHolder.getWidth();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				break;
			}
			int newScrollX = scrollX - deltaX;
			if (newScrollX < 0) {
				newScrollX = 0;
			} else if (newScrollX > holderWidth) {
				newScrollX = holderWidth;
			}
			scrollTo(newScrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑过删除区宽度的3/4就完全滑出，否则收回
			int targetX = 0;
			if (scrollX - holderWidth * 0.75 > 0) {
				targetX = holderWidth;
			}
			smoothScrollTo(targetX, 0);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, targetX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
			}
			break;
		default:
			break;
		}
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

}
