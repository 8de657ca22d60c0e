/*
 * Pages through a caller-supplied list of title views. The view at a position is added to the
 * pager when that page is instantiated and removed when it is destroyed, and the view itself
 * serves as the page key.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 拍照、预览界面顶部的拍摄部位标题条：每页是调用方准备好的一个标题View
 */
public class TakePhotoViewPagerAdapter extends PagerAdapter {

	/**
	 * Held by reference; the page count follows its size, so a changed list needs
	 * notifyDataSetChanged on this adapter.
	 */
	private List<View> viewList;

	public TakePhotoViewPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		// 调用方可能把同一个标题View放进列表两次（PreviewFromTakePhotoActivity末尾补位），先从原位置取下再加入
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
