/*
 * A ListView that adds pull-to-refresh at the top and pull-up or tap-to-load-more at the bottom.
 * onTouchEvent turns finger travel into header height or footer bottom padding, shrunk by
 * OFFSET_RADIO. On release, the header either locks at mHeaderContentHeight and calls onRefresh,
 * or collapses to zero. The footer padding returns to zero, and if it passed mPullLoadDelta,
 * startLoadMore runs. The flags mPullRefreshing and mPullLoading block further triggers until the
 * caller clears them with stopRefresh or stopLoadMore.
 */
package com.talrivel.survey.b.android.renrato.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 头部占第0行（不可点击），所以条目的position要减1；底部在setAdapter时加在最后一行。
 * 刷新/加载结束后由调用方调用stopRefresh/stopLoadMore复位。
 */
public class XListView extends ListView {

	/**
	 * Each callback fires once per trigger, then the view stays in the refreshing or loading state
	 * until the matching stop method is called.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 手指移动距离与头部/底部伸长距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no gesture is being tracked; it is reset on every release.
	 */
	private float mLastY = -1;

	// 头部：外层高度随下拉变化，超过提示文字的高度松开即刷新
	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	/**
	 * 60dp converted to pixels; it is both the release threshold for refreshing and the height the
	 * header holds while refreshing.
	 */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部：上拉时底边距变大，超过mPullLoadDelta松开即加载
	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private int mPullLoadDelta;
	/**
	 * The footer hint stays hidden, and neither pulling nor tapping loads, until
	 * setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	/**
	 * Sizes use getResources, so they are computed after super has run. The header starts at
	 * height 0 and is bottom-aligned, so its fixed-height hint shows from the bottom up as the
	 * header grows; the false passed to addHeaderView makes that row unselectable.
	 */
	private void initWithContext(Context context) {
		mHeaderContentHeight = dp(60);
		mPullLoadDelta = dp(50);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderHint = new TextView(context);
		mHeaderHint.setGravity(Gravity.CENTER);
		mHeaderHint.setText("下拉刷新");
		mHeaderView.addView(mHeaderHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer is only built here; setAdapter adds it to the list.
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，并且保证在最后一行
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// A running refresh keeps its header until stopRefresh collapses it.
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a load still in progress, as if stopLoadMore had been called.
			mPullLoading = false;
			mFooterHint.setText("查看更多");
			mFooterHint.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		// Footer padding is left alone because the release already set it to 0.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose down event never arrived here: the first seen position becomes
		// the start, so the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down. Example: a 90px move down adds 90/1.8 = 50px to
			// the header.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header has any height, moves up also take this branch and shrink the
			// header, even though deltaY is negative.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list pinned to the top row so the growing header stays on screen.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
				// A finger moving up gives a negative deltaY, which adds padding. Example: 36px up
				// adds 20px.
				setFooterPadding((int) (mFooterView.getPaddingBottom() - deltaY / OFFSET_RADIO));
				mFooterHint.setText(mFooterView.getPaddingBottom() > mPullLoadDelta ? "松开载入更多" : "查看更多");
			}
			break;
		// Every action other than down and move ends the gesture, up and cancel included.
		default:
			// 松手
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// Example at density 2: the threshold is 120px. A release at 130px locks the
				// header at 120 and refreshes; a release at 100px collapses it.
				if (mEnablePullRefresh && getHeaderHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setHeaderHeight(mHeaderContentHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterView.getPaddingBottom() > 0) {
				// The threshold is read before the padding is reset; startLoadMore still checks
				// mEnablePullLoad and mPullLoading.
				boolean load = mFooterView.getPaddingBottom() > mPullLoadDelta;
				setFooterPadding(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// super always receives the event, so ordinary scrolling and row clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Shared by the footer tap and the pull release; this guard stops a second onLoadMore
		// while one is pending.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// Clamped so shrinking past zero leaves height 0, never a negative height.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void setFooterPadding(int bottom) {
		// Clamped for the same reason as the header height.
		mFooterView.setPadding(0, 0, 0, Math.max(0, bottom));
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
