/*
 * Holds only the callback type through which a swipe deletion reports the list and the position
 * removed.
 */
package com.talrivel.survey.b.android.renrato.deleteListView;

/**
 * 横向滑动删除的列表；应用只用到它的删除监听 OnItemDeletedListener（由 NewPhototypeandvideoActivity 实现，
 * 监听者更新数据和适配器）。
 */
public class SwipeToDeleteListView {

	public interface OnItemDeletedListener {
		void onItemDeleted(SwipeToDeleteListView listView, int position);
	}

}
