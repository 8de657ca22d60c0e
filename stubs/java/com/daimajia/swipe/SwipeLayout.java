// Stand-in for daimajia AndroidSwipeLayout (not served by any registry): a FrameLayout whose last child (the surface) is dragged sideways to reveal the first child (the bottom view); a tap on the closed surface goes to MyOnClickListener.
package com.daimajia.swipe;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.renrato.app.R;

public class SwipeLayout extends FrameLayout {

	/** 点击行（表面视图）时回调；surface 表示点在表面视图上 */
	public interface MyOnClickListener {
		void onMyClick(SwipeLayout layout, boolean surface);
	}

	// XML drag_edge：left=0, right=1；show_mode：lay_down=0, pull_out=1
	private static final int DRAG_EDGE_LEFT = 0;
	private static final int SHOW_MODE_LAY_DOWN = 0;

	private final boolean mBottomOnLeft;
	private final boolean mLayDown;
	private final int mTouchSlop;

	private MyOnClickListener mOnMyClickListener;
	// 表面视图向右移动的距离；关闭时为 0
	private int mOffset;
	private int mOffsetAtDown;
	private float mDownX, mDownY;
	private boolean mDragging;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeLayout);
		mBottomOnLeft = a.getInt(R.styleable.SwipeLayout_drag_edge, 1) == DRAG_EDGE_LEFT;
		mLayDown = a.getInt(R.styleable.SwipeLayout_show_mode, 1) == SHOW_MODE_LAY_DOWN;
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnMyClickListener(MyOnClickListener listener) {
		mOnMyClickListener = listener;
	}

	/** 收起，露出完整的表面视图 */
	public void close() {
		moveTo(0);
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	private int getDragDistance() {
		return getChildCount() < 2 ? 0 : getBottomView().getMeasuredWidth();
	}

	private boolean isOpen() {
		return mOffset != 0;
	}

	private void moveTo(int offset) {
		int distance = getDragDistance();
		mOffset = mBottomOnLeft ? Math.min(Math.max(offset, 0), distance) : Math.max(Math.min(offset, 0), -distance);
		placeChildren();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeChildren();
	}

	/** 表面视图按 mOffset 平移；底部视图贴在被拉开的一侧 */
	private void placeChildren() {
		if (getChildCount() < 2) {
			return;
		}
		View surface = getSurfaceView();
		View bottom = getBottomView();
		int surfaceLeft = getPaddingLeft() + mOffset;
		surface.layout(surfaceLeft, surface.getTop(), surfaceLeft + surface.getMeasuredWidth(), surface.getBottom());
		int width = bottom.getMeasuredWidth();
		int bottomLeft;
		if (mBottomOnLeft) {
			bottomLeft = mLayDown ? getPaddingLeft() : surfaceLeft - width;
		} else {
			bottomLeft = mLayDown ? getWidth() - getPaddingRight() - width : surfaceLeft + surface.getMeasuredWidth();
		}
		bottom.layout(bottomLeft, bottom.getTop(), bottomLeft + width, bottom.getBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(event);
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(event);
			if (mDragging) {
				moveTo(mOffsetAtDown + (int) (event.getX() - mDownX));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				settle();
			} else if (isOpen()) {
				close();
			} else if (isOnSurface(event) && mOnMyClickListener != null) {
				mOnMyClickListener.onMyClick(this, true);
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle();
			}
			mDragging = false;
			return true;
		}
		return false;
	}

	private void startTouch(MotionEvent event) {
		mDownX = event.getX();
		mDownY = event.getY();
		mOffsetAtDown = mOffset;
		mDragging = false;
	}

	/** 横向移动超过 touchSlop 且多于竖向时开始拖动，父视图（列表）不再拦截 */
	private void checkStartDrag(MotionEvent event) {
		if (mDragging || getChildCount() < 2) {
			return;
		}
		float dx = event.getX() - mDownX;
		float dy = event.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	/** 松手时拉开超过一半就完全打开，否则收起 */
	private void settle() {
		int distance = getDragDistance();
		if (Math.abs(mOffset) * 2 > distance) {
			moveTo(mBottomOnLeft ? distance : -distance);
		} else {
			close();
		}
	}

	private boolean isOnSurface(MotionEvent event) {
		View surface = getSurfaceView();
		return event.getX() >= surface.getLeft() && event.getX() < surface.getRight()
				&& event.getY() >= surface.getTop() && event.getY() < surface.getBottom();
	}
}
