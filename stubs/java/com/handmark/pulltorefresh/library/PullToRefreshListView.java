// Stand-in for Android-PullToRefresh (com.handmark, not served by any registry): pull-to-refresh ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 列表接手 XML 的 divider、cacheColorHint 等；id 留给容器 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		// 列表第一行是不可点的头部框，所以条目点击的 position 从 1 开始
		listView.addHeaderView(new FrameLayout(context), null, false);
		return listView;
	}
}
