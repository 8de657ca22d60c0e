/*
 * Shows a fixed series of guide images in a full-screen ViewPager built in code, under the usual
 * title text and back button. The inner adapter creates one stretched ImageView per drawable in
 * GUIDE_PAGES when the pager asks for a page, and removes it when the pager drops that page. The
 * page count and order therefore come only from that array.
 */
package com.renrato.app.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrato.app.R;

/**
 * 使用指南：左右滑动查看指引图片
 */
public class GuideActivity extends BaseActivity {
	private static final int[] GUIDE_PAGES = { R.drawable.guidance1, R.drawable.guidance2,
			R.drawable.guidance3, R.drawable.guidance4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager viewPager = new ViewPager(this);
		// Android saves a view's state only when the view has an id, so this lets the current page
		// survive the activity being recreated.
		viewPager.setId(R.id.viewpager);
		viewPager.setAdapter(new GuidePagerAdapter());
		setContentView(viewPager);
		setTitle(null, "使用指南");
		setTitleBack(null);
	}

	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return GUIDE_PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GuideActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(GUIDE_PAGES[position]);
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
