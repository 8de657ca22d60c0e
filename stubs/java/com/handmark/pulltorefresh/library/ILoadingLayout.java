// Stand-in for Android-PullToRefresh (com.handmark, not served by any registry): the header/footer label texts.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** 拉动距离未到刷新点时显示的文字 */
	void setPullLabel(CharSequence pullLabel);

	/** 正在刷新时显示的文字 */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** 拉过刷新点、松手即刷新时显示的文字 */
	void setReleaseLabel(CharSequence releaseLabel);
}
