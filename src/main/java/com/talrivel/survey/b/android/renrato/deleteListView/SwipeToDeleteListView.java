package com.talrivel.survey.b.android.renrato.deleteListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 横向滑动删除的列表：把一行向左或向右拖过列表宽度的1/3后松手，
 * 通知OnItemDeletedListener删除该行（由监听者更新数据和适配器）；拖得不够则弹回。
 */
public class SwipeToDeleteListView extends ListView {

	public interface OnItemDeletedListener {
		void onItemDeleted(SwipeToDeleteListView listView, int position);
	}

	private OnItemDeletedListener onItemDeletedListener;
	private int touchSlop;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View swipeView;
	private boolean swiping;

	public SwipeToDeleteListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeToDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemDeletedListener(OnItemDeletedListener onItemDeletedListener) {
		this.onItemDeletedListener = onItemDeletedListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			// 脚布局、头布局不能删除
			if (downPosition != INVALID_POSITION && downPosition >= getHeaderViewsCount()
					&& downPosition < getCount() - getFooterViewsCount()) {
				swipeView = getChildAt(downPosition - getFirstVisiblePosition());
			} else {
				swipeView = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (swipeView == null) {
				break;
			}
			float dx = ev.getX() - downX;
			if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				requestDisallowInterceptTouchEvent(true);
				// 让列表放弃按下状态，不再当作点击或纵向滚动
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				swipeView.setTranslationX(dx);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				View view = swipeView;
				swipeView = null;
				if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > getWidth() / 3) {
					view.setTranslationX(0);
					if (onItemDeletedListener != null) {
						onItemDeletedListener.onItemDeleted(this, downPosition - getHeaderViewsCount());
					}
				} else {
					view.animate().translationX(0).setDuration(200);
				}
				return true;
			}
			swipeView = null;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

}
