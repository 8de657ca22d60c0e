package com.talrivel.survey.b.android.renrato.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 行为SlideView的列表：按下时找到手指下那一行的SlideView，之后的触摸事件都转交给它处理侧滑。
 * 行数据须为POJOData（其slideView由适配器在getView里设好）。
 */
public class ListViewCompat extends ListView {

	private SlideView mFocusedItemView;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mFocusedItemView = null;
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			if (position != INVALID_POSITION) {
				// 脚布局等非POJOData的行不能侧滑
				Object item = getItemAtPosition(position);
				if (item instanceof POJOData) {
					mFocusedItemView = ((POJOData) item).slideView;
				}
			}
		}
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

}
