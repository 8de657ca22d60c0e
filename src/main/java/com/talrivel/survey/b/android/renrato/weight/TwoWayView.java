package com.talrivel.survey.b.android.renrato.weight;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 横向列表（照片条、视频条）：条目从左到右排列，手指左右拖动或快速滑动来滚动，
 * 移出屏幕的条目回收后交给适配器复用（convertView）。
 * 轻点条目回调OnItemClickListener；滚动状态和位置回调OnScrollListener。
 */
public class TwoWayView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;			// 静止
		int SCROLL_STATE_TOUCH_SCROLL = 1;	// 手指拖动中
		int SCROLL_STATE_FLING = 2;			// 松手后惯性滑动中

		void onScrollStateChanged(TwoWayView view, int scrollState);

		void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter mAdapter;
	private DataSetObserver mDataSetObserver;
	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private int mFirstPosition;			// 第一个子View对应的适配器位置
	private boolean mNeedSync;			// 下次布局时按mSyncOffset摆放第一个可见条目
	private int mSyncOffset;
	private final SparseArray<ArrayList<View>> mScrapViews = new SparseArray<ArrayList<View>>();

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;
	private int mLastFlingX;

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mScroller.computeScrollOffset()) {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				return;
			}
			int x = mScroller.getCurrX();
			int delta = x - mLastFlingX;
			mLastFlingX = x;
			if (trackMotionScroll(delta)) {
				// 滑到头了
				mScroller.abortAnimation();
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				return;
			}
			postOnAnimation(this);
		}
	};

	public TwoWayView(Context context) {
		this(context, null);
	}

	public TwoWayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(context);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mScrapViews.clear();
		removeAllViewsInLayout();
		mFirstPosition = 0;
		mNeedSync = true;
		mSyncOffset = 0;
		if (mAdapter != null) {
			mDataSetObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					requestLayout();
					invalidate();
				}

				@Override
				public void onInvalidated() {
					requestLayout();
					invalidate();
				}
			};
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		requestLayout();
		invalidate();
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return mFirstPosition + getChildCount() - 1;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		setSelectionFromOffset(position, 0);
	}

	/**
	 * 让position处的条目成为第一个可见条目，其左边缘距列表左内边距offset像素
	 */
	public void setSelectionFromOffset(int position, int offset) {
		stopFling();
		setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		mFirstPosition = position;
		mSyncOffset = offset;
		mNeedSync = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int childWidth = 0;
		int childHeight = 0;
		if (getCount() > 0 && (widthMode == MeasureSpec.UNSPECIFIED || heightMode != MeasureSpec.EXACTLY)) {
			// 用第一个条目的大小决定包裹内容时的尺寸，量完放进回收池
			int type = mAdapter.getItemViewType(0);
			View child = mAdapter.getView(0, getScrapView(type), this);
			LayoutParams lp = obtainLayoutParams(child);
			lp.viewType = type;
			child.setLayoutParams(lp);
			int childHeightSpec = lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(getChildWidthSpec(lp), childHeightSpec);
			childWidth = child.getMeasuredWidth();
			childHeight = child.getMeasuredHeight();
			addScrapView(child, type);
		}

		int width = widthMode == MeasureSpec.UNSPECIFIED
				? childWidth + getPaddingLeft() + getPaddingRight() : widthSize;
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = childHeight + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
				height = heightSize;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int startLeft = getPaddingLeft();
		if (mNeedSync) {
			startLeft += mSyncOffset;
			mNeedSync = false;
		} else if (getChildCount() > 0) {
			// 数据变化或重新布局时保持当前滚动位置
			startLeft = getChildAt(0).getLeft();
		}
		while (getChildCount() > 0) {
			recycleView(getChildAt(getChildCount() - 1));
		}

		int itemCount = getCount();
		if (itemCount == 0) {
			mFirstPosition = 0;
			invalidate();
			return;
		}
		if (mFirstPosition >= itemCount) {
			mFirstPosition = itemCount - 1;
		}
		if (mFirstPosition < 0) {
			mFirstPosition = 0;
		}
		makeAndAddView(mFirstPosition, startLeft, true);
		fillRight();
		fillLeft();
		correctEdges();
		removeInvisibleViews();
		invokeOnScroll();
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		obtainVelocityTracker().addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		// 横向拖动开始后由列表自己处理，子View收到CANCEL
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return isClickable();
		}
		obtainVelocityTracker().addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			if (mDragging) {
				int delta = (int) (ev.getX() - mLastX);
				if (delta != 0) {
					trackMotionScroll(delta);
					mLastX += delta;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinimumVelocity && getChildCount() > 0) {
					fling(velocity);
				} else {
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				performClickAt((int) ev.getX(), (int) ev.getY());
			}
			mDragging = false;
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
			mDragging = false;
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopFling();
		mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * 条目的布局参数，另记下条目的视图类型，回收时按类型放进回收池
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		int viewType;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private void onTouchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mLastX = mDownX;
		if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
			// 按住正在惯性滑动的列表：停下并直接进入拖动
			stopFling();
			setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
		mDragging = mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
	}

	private void checkStartDrag(MotionEvent ev) {
		if (mDragging) {
			return;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
			mLastX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
	}

	private void performClickAt(int x, int y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = mFirstPosition + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}

	private void fling(int velocity) {
		mLastFlingX = 0;
		mScroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		setScrollState(OnScrollListener.SCROLL_STATE_FLING);
		postOnAnimation(mFlingRunnable);
	}

	private void stopFling() {
		removeCallbacks(mFlingRunnable);
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	private void setScrollState(int scrollState) {
		if (mScrollState != scrollState) {
			mScrollState = scrollState;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, scrollState);
			}
		}
	}

	private void invokeOnScroll() {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), getCount());
		}
	}

	/**
	 * 所有条目横向移动dx像素（正数向右），补上露出来的条目、回收移出去的条目。
	 * @return 是否碰到了首尾边界
	 */
	private boolean trackMotionScroll(int dx) {
		if (getChildCount() == 0) {
			return true;
		}
		offsetChildren(dx);
		fillRight();
		fillLeft();
		boolean hitEdge = correctEdges();
		removeInvisibleViews();
		invokeOnScroll();
		invalidate();
		return hitEdge;
	}

	private void offsetChildren(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
	}

	private void fillRight() {
		int right = getWidth() - getPaddingRight();
		View last = getChildAt(getChildCount() - 1);
		int position = mFirstPosition + getChildCount();
		while (last.getRight() < right && position < getCount()) {
			last = makeAndAddView(position, last.getRight(), true);
			position++;
		}
	}

	private void fillLeft() {
		int left = getPaddingLeft();
		View first = getChildAt(0);
		while (first.getLeft() > left && mFirstPosition > 0) {
			mFirstPosition--;
			first = makeAndAddView(mFirstPosition, first.getLeft(), false);
		}
	}

	/**
	 * 第一个条目不能离开左边缘向右，最后一个条目不能离开右边缘向左（内容不足一屏时靠左）
	 */
	private boolean correctEdges() {
		boolean corrected = false;
		for (int i = 0; i < 2; i++) {
			int left = getPaddingLeft();
			int right = getWidth() - getPaddingRight();
			View first = getChildAt(0);
			View last = getChildAt(getChildCount() - 1);
			int shift = 0;
			if (mFirstPosition == 0 && first.getLeft() > left) {
				shift = left - first.getLeft();
			} else if (mFirstPosition + getChildCount() == getCount() && last.getRight() < right) {
				shift = right - last.getRight();
				if (mFirstPosition == 0) {
					shift = Math.min(shift, left - first.getLeft());
				}
			}
			if (shift == 0) {
				break;
			}
			offsetChildren(shift);
			fillLeft();
			fillRight();
			corrected = true;
		}
		return corrected;
	}

	private void removeInvisibleViews() {
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		while (getChildCount() > 1 && getChildAt(0).getRight() <= left) {
			recycleView(getChildAt(0));
			mFirstPosition++;
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= right) {
			recycleView(getChildAt(getChildCount() - 1));
		}
	}

	/**
	 * 取出（或复用）position处的条目，加到最左或最右并摆好。
	 * toRight为true时x是条目的左边缘，否则是条目的右边缘。
	 */
	private View makeAndAddView(int position, int x, boolean toRight) {
		int type = mAdapter.getItemViewType(position);
		View child = mAdapter.getView(position, getScrapView(type), this);
		LayoutParams lp = obtainLayoutParams(child);
		lp.viewType = type;
		addViewInLayout(child, toRight ? -1 : 0, lp, true);

		int childHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int heightSpec;
		if (lp.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
		}
		child.measure(getChildWidthSpec(lp), heightSpec);
		int width = child.getMeasuredWidth();
		int childLeft = toRight ? x : x - width;
		int childTop = getPaddingTop();
		child.layout(childLeft, childTop, childLeft + width, childTop + child.getMeasuredHeight());
		return child;
	}

	private int getChildWidthSpec(LayoutParams lp) {
		if (lp.width >= 0) {
			return MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	private LayoutParams obtainLayoutParams(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			return (LayoutParams) generateDefaultLayoutParams();
		}
		if (lp instanceof LayoutParams) {
			return (LayoutParams) lp;
		}
		return new LayoutParams(lp);
	}

	private void recycleView(View child) {
		int type = ((LayoutParams) child.getLayoutParams()).viewType;
		removeViewInLayout(child);
		addScrapView(child, type);
	}

	private void addScrapView(View view, int type) {
		if (type < 0) {
			return;
		}
		ArrayList<View> scrap = mScrapViews.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			mScrapViews.put(type, scrap);
		}
		scrap.add(view);
	}

	private View getScrapView(int type) {
		ArrayList<View> scrap = mScrapViews.get(type);
		if (scrap == null || scrap.isEmpty()) {
			return null;
		}
		return scrap.remove(scrap.size() - 1);
	}

	private VelocityTracker obtainVelocityTracker() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		return mVelocityTracker;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

}
