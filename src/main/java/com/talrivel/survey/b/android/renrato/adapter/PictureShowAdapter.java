/*
 * Pages a ViewPager through views the caller has already built, one per photo. The adapter creates
 * nothing itself: it only attaches and detaches those same view objects. Each view must therefore
 * have no parent when its page is instantiated.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 照片展示：每页是调用方已准备好的一张照片的View
 */
public class PictureShowAdapter extends PagerAdapter {

	private Context context;
	private List<View> uploadImgList;

	public PictureShowAdapter(Context context, List<View> uploadImgList) {
		this.context = context;
		this.uploadImgList = uploadImgList;
	}

	@Override
	public int getCount() {
		return uploadImgList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = uploadImgList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
