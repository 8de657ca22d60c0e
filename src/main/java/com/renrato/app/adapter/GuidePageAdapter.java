/*
 * Feeds a ViewPager one full-screen ImageView for each drawable resource ID in the list. Pages are
 * built when the pager asks for them and removed when it discards them. Only the last page answers
 * taps, and a tap calls back into the owning WelcomPageActivity to leave the guide.
 */
package com.renrato.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrato.app.ui.activity.WelcomPageActivity;

import java.util.List;

/**
 * 引导页：每页一张整屏图片，点最后一页进入登录
 */
public class GuidePageAdapter extends PagerAdapter {
	private WelcomPageActivity mActivity;
	private List<Integer> mImages;

	public GuidePageAdapter(WelcomPageActivity activity, List<Integer> images) {
		this.mActivity = activity;
		this.mImages = images;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(mActivity);
		// FIT_XY stretches each image to the page's size without keeping its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageResource(mImages.get(position));
		// The last index is size minus one: with three images only position 2 gets the listener,
		// and with a single image that one page does.
		if (position == mImages.size() - 1) {
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.GoToNextPage();
				}
			});
		}
		container.addView(iv);
		// Returning the ImageView itself is what lets isViewFromObject match pages with a plain
		// identity check.
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
