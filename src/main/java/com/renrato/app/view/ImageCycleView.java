/*
 * Auto-advancing banner: a ViewPager built in code sits under a row of indicator dots in the
 * inflated layout. loadData replaces the data, rebuilds the dots and the adapter, and starts the
 * cycle. A Runnable posted on this view moves one page every CYCLE_TIME and posts itself again.
 * Dragging, detaching from the window and reloading cancel it; going idle and attaching restart
 * it. Pages load their images through the activity's Volley ImageLoader, so loadData must run
 * before any page is created. Taps are passed, with the page's ImageInfo, to an optional listener.
 */
package com.renrato.app.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.renrato.app.R;
import com.renrato.app.ui.activity.SuperBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：每4秒翻一页，最后一页之后回到第一页，拖动时暂停。底部圆点标出当前页
 */
public class ImageCycleView extends FrameLayout {
	/**
	 * Milliseconds, as postDelayed expects.
	 */
	private static final long CYCLE_TIME = 4000;

	private ViewPager mViewPager;
	private LinearLayout mIndicatorGroup;
	/**
	 * Starts empty, so the start and stop calls are harmless before loadData: with fewer than two
	 * items no timer is posted.
	 */
	private List<ImageInfo> mData = new ArrayList<ImageInfo>();
	private List<ImageView> mIndicators = new ArrayList<ImageView>();
	private SuperBaseActivity mActivity;
	private OnPageClickListener mOnPageClickListener;

	/**
	 * 一张轮播图：image 为图片地址，text 为标题，value 为点击时使用的值（如链接）
	 */
	public static class ImageInfo {
		/**
		 * The address is read with String.valueOf when the page is created.
		 */
		public Object image;
		public String text;
		public Object value;

		public ImageInfo(Object image, String text, Object value) {
			this.image = image;
			this.text = text;
			this.value = value;
		}
	}

	public interface OnPageClickListener {
		void onClick(View imageView, ImageInfo imageInfo);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_image_cycle, this, true);
		mIndicatorGroup = findViewById(R.id.ll_indication_group);
		mViewPager = new ViewPager(context);
		// The pager goes under the indicator dots.
		((FrameLayout) findViewById(R.id.fl_image_cycle)).addView(mViewPager, 0,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mIndicators.size(); i++) {
					// Only the selected index gets the focused dot. With a single picture
					// mIndicators is empty and the loop does nothing.
					mIndicators.get(i).setImageResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Pausing on drag keeps the timer from turning the page under the finger. On IDLE
				// the 4-second wait starts again, and because startImageCycle removes pending
				// posts first, the idle after an automatic scroll does not leave two timers.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					stopImageCycle();
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					startImageCycle();
				}
			}
		});
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		mOnPageClickListener = listener;
	}

	/**
	 * 装入轮播图并开始轮播。图片通过 activity 的 Volley 图片加载器按地址加载
	 */
	public void loadData(List<ImageInfo> list, SuperBaseActivity activity) {
		stopImageCycle();
		mActivity = activity;
		// A copy, so later changes to the caller's list cannot change the count the adapter
		// reports.
		mData = new ArrayList<ImageInfo>(list);
		mIndicators.clear();
		mIndicatorGroup.removeAllViews();
		// A single picture gets no dots.
		if (mData.size() > 1) {
			// 3 dp in pixels, for example 9 px at density 3.0.
			int margin = (int) (3 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < mData.size(); i++) {
				ImageView dot = new ImageView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin, 0, margin, 0);
				dot.setImageResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
				mIndicatorGroup.addView(dot, lp);
				mIndicators.add(dot);
			}
		}
		// A new adapter makes the pager rebuild every page from the new data.
		mViewPager.setAdapter(new CyclePagerAdapter());
		mViewPager.setCurrentItem(0);
		startImageCycle();
	}

	private void startImageCycle() {
		// Removing first keeps at most one pending post, whoever calls.
		removeCallbacks(mCycleTask);
		if (mData.size() > 1) {
			postDelayed(mCycleTask, CYCLE_TIME);
		}
	}

	private void stopImageCycle() {
		removeCallbacks(mCycleTask);
	}

	private Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			// With 3 pages, the index goes 0→1 and 1→2 with a smooth scroll, then 2→0 by jumping.
			int next = (mViewPager.getCurrentItem() + 1) % mData.size();
			// Wrapping back to the first page jumps instead of scrolling across every page.
			mViewPager.setCurrentItem(next, next != 0);
			// Posting itself again keeps the cycle running until stopImageCycle removes the
			// pending post.
			postDelayed(this, CYCLE_TIME);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer when the view is attached again. With fewer than two pictures nothing
		// is posted.
		startImageCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling on detach stops the timer from turning pages on a view that is no longer in a
		// window.
		stopImageCycle();
		super.onDetachedFromWindow();
	}

	private class CyclePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageInfo info = mData.get(position);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The banner drawable is both the loading and the error placeholder, so a failed load
			// still shows the default banner.
			mActivity.mImageLoader.get(String.valueOf(info.image),
					ImageLoader.getImageListener(imageView, R.drawable.banner, R.drawable.banner));
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnPageClickListener != null) {
						// Each page reports the ImageInfo captured when that page was created.
						mOnPageClickListener.onClick(v, info);
					}
				}
			});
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
