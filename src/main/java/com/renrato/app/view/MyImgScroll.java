/*
 * A ViewPager banner that pages through images from a list of URLs, with a row of indicator dots
 * and automatic advance. start stores the lists, builds the dots and page listener through
 * setOvalLayout, then installs an adapter that makes one ImageView per URL and loads its bitmap on
 * a background thread. A Timer posts to mHandler every 4 seconds, which moves to the next page and
 * wraps to 0 after the last. Dragging cancels the timer and returning to idle restarts it, with
 * isTaskRun tracking whether one is active.
 */
package com.renrato.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrato.app.ui.activity.InvitationActivity;
import com.renrato.app.ui.activity.LinkWebActivity;
import com.renrato.app.ui.activity.SuperBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyImgScroll extends ViewPager {
	SuperBaseActivity mActivity;
	Timer timer;
	List<String> picList;
	List<String> linkList;
	int mScrollTime = 0;
	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Fields are set before setOvalLayout and the adapter because both read picList and mActivity.
	 * Auto-scroll only begins when ovalLayout is non-null, since startTask is called inside that
	 * branch.
	 */
	public void start(SuperBaseActivity mainActivity, List<String> picUrl,
			List<String> linUrl, int scrollTime, LinearLayout ovalLayout,
			int ovalLayoutId, int ovalLayoutItemId, int focusedId, int normalId) {
		this.mActivity = mainActivity;
		this.picList = picUrl;
		this.linkList = linUrl;
		this.mScrollTime = scrollTime;
		this.setOvalLayout(ovalLayout, ovalLayoutId, ovalLayoutItemId,
				focusedId, normalId);
		this.setAdapter(new MyPagerAdapter());
		if (picList.size() > 1) {
			this.setCurrentItem(0);
		}
	}

	/**
	 * oldIndex is the dot last highlighted, so onPageSelected can reset it before focusing the dot
	 * for curIndex.
	 */
	int oldIndex = 0;
	int curIndex = 0;

	private void setOvalLayout(final LinearLayout ovalLayout,
			int ovalLayoutId, final int ovalLayoutItemId, final int focusedId,
			final int normalId) {
		Display dis = mActivity.getWindowManager().getDefaultDisplay();
		if (ovalLayout != null) {
			LayoutInflater inflater = LayoutInflater.from(this.mActivity);
			for (int i = 0; i < picList.size(); i++) {

				View dotView = inflater.inflate(ovalLayoutId, null);
				// Each dot is a square of screen height / 80, e.g. 24 x 24 px on a 1920 px tall
				// display.
				dotView.setLayoutParams(new ViewGroup.LayoutParams(dis
						.getHeight() / 80, dis.getHeight() / 80));
				ovalLayout.addView(dotView);
				ovalLayout.getChildAt(i).findViewById(ovalLayoutItemId)
						.setBackgroundResource(normalId);
			}
			// All dots start normal and the first is then focused to match page 0, so picList
			// needs at least one entry when ovalLayout is given.
			ovalLayout.getChildAt(0).findViewById(ovalLayoutItemId)
					.setBackgroundResource(focusedId);

			this.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					MyImgScroll.this.curIndex = position;
					ovalLayout.getChildAt(oldIndex)
							.findViewById(ovalLayoutItemId)
							.setBackgroundResource(normalId);
					// The cast requires the root of the inflated dot layout to be a
					// RelativeLayout.
					RelativeLayout rr = (RelativeLayout) ovalLayout
							.getChildAt(MyImgScroll.this.curIndex);
					View vv = rr.findViewById(ovalLayoutItemId);
					vv.setBackgroundResource(focusedId);
					MyImgScroll.this.oldIndex = MyImgScroll.this.curIndex;
				}

				@Override
				public void onPageScrolled(int position,
						float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					System.out.println("state:" + state);
					// Restarting only when no task runs keeps a second Timer from being created;
					// stopping on drag keeps a timed advance from competing with the user's swipe.
					if (state == ViewPager.SCROLL_STATE_IDLE && !isTaskRun) {
						startTask();
					} else if (state == ViewPager.SCROLL_STATE_DRAGGING && isTaskRun) {
						stopTask();
					}
				}
			});
			startTask();
		}
	}

	/**
	 * Position 2 opens InvitationActivity; position 0 opens LinkWebActivity with linkList entry 0
	 * and a fixed title; other positions do nothing.
	 */
	private class ClickListener implements OnClickListener {
		private int location;

		public ClickListener(int location) {
			this.location = location;
		}

		@Override
		public void onClick(View v) {
			if (location == 2) {
				Intent mIn = new Intent(MyImgScroll.this.mActivity,
						InvitationActivity.class);
				MyImgScroll.this.mActivity.startActivity(mIn);
			} else {
				if (location == 0) {
					Intent mIn = new Intent(MyImgScroll.this.mActivity,
							LinkWebActivity.class);
					mIn.putExtra("linkUrl",
							MyImgScroll.this.linkList.get(location));
					mIn.putExtra("title", "天安无限券");
					MyImgScroll.this.mActivity.startActivity(mIn);
				}
			}
		}

	}

	public int getCurIndex() {
		return this.curIndex;
	}
	/**
	 * 停止滚播
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// mTimer is cancelled but kept, so onWindowVisibilityChanged can start a new task later.
		if (isTaskRun) {
			stopTask();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Resumes auto-scroll when the screen is shown again after stopTimer.
		if (visibility == VISIBLE && mTimer != null && !isTaskRun) {
			startTask();
		}
	}

	/**
	 * 异步导入图片
	 */
	private void setImageBitmap(final ImageView imageView, final String url) {
		// The bitmap is fetched off the UI thread, then handed to the activity's mHandler as a
		// list of [imageView, bitmap]; the receiving handler depends on that order.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = mActivity.getBitmap(url);
				Message msg = new Message();
				msg.what = 998;
				List<Object> l = new ArrayList<Object>();
				l.add(imageView);
				l.add(bitmap);
				msg.obj = l;
				((SuperBaseActivity) mActivity).mHandler.sendMessage(msg);
			}
		}.start();
	}

	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView and a new image load are made on each call, so a page destroyed and
			// shown again is loaded again.
			ImageView imageView = new ImageView(mActivity);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			setImageBitmap(imageView, picList.get(position));
			container.addView(imageView);
			imageView.setOnClickListener(new ClickListener(position));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}
	}
	/**
	 * 自己的定时器
	 */
	private TimerTask mTask;
	private Timer mTimer;
	private boolean isTaskRun = false;
	/**
	 * 开始定时器
	 */
	private void startTask() {
		isTaskRun = true;
		// A fresh Timer is created each time because a cancelled java.util.Timer cannot schedule
		// again; the first tick comes 4000 ms after start, then every 4000 ms.
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				// The timer thread must not touch views, so it only posts to mHandler, which runs
				// on the thread that built this view.
				mHandler.sendEmptyMessage(0);
			}
		};
		mTimer.schedule(mTask, 4000, 4000);
	}
	/**
	 * 结束定时器
	 */
	private void stopTask() {
		isTaskRun = false;
		mTimer.cancel();
	};
	/**
	 * 处理消息的handler
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			setCurrentItem();
		}
	};
	/**
	 * 设置当前viewpager的item，超过总长度就重新从0开始
	 */
	private void setCurrentItem() {
		// With 3 images and current page 2, pageIndex becomes 3, equals the size and wraps to 0.
		int pageIndex = this.getCurrentItem() + 1;
		if (pageIndex == this.picList.size()) {
			pageIndex = 0;
		}
		this.setCurrentItem(pageIndex);
	}
}
