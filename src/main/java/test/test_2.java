/*
 * Shows a carousel of remote pictures. onCreate wires a gesture detector to the flipper and
 * requests the picture list. The response fills picList and adds one image view per URL, and each
 * bitmap loads on a worker thread that posts back to mActivity.mHandler. Horizontal flings flip
 * pages, keep pageCount wrapping within the list and update a row of dots in ll. Flings do nothing
 * until picList exists, and the dots are built on the first fling.
 */
package test;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.ui.activity.SuperBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class test_2 extends SuperBaseActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener {
	private List<Map<String, String>> pictureUrlList;
	SuperBaseActivity mActivity;
	private MyViewFlipper vf;
	private LinearLayout ll;
	// 手势动作
	private GestureDetector mGestureDetector;
	private Map<String, Object> resurltMap;
	/**
	 * Index of the shown picture, from 0 to picList.size() - 1, moved in step with each flip by
	 * showNextView and showPreviousView.
	 */
	private int pageCount = 0;
	private List<String> linkList = new ArrayList<String>();
	private ArrayList<String> tList;
	private ArrayList<String> picList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		mActivity = this;
		mGestureDetector = new GestureDetector(this);
		vf = findViewById(R.id.vf);
		vf.setGestureDetector(mGestureDetector);
		ll = findViewById(R.id.custom_space);
		getCarousePicData();
	}

	// 每张图片包在一个 LinearLayout 里加入 ViewFlipper
	@SuppressLint("ResourceAsColor")
	private void AddImage(MyViewFlipper mViewFlipper, ArrayList<String> picl, List<String> linkl) {
		for (int i = 0; i < picl.size(); i++) {
			LinearLayout l = new LinearLayout(mActivity);

			l.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			l.setOrientation(LinearLayout.HORIZONTAL);
			ImageView im = new ImageView(mActivity);
			im.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			im.setScaleType(ImageView.ScaleType.FIT_XY);

			setImageBitmap(im, picl.get(i));

			l.addView(im);
			mViewFlipper.addView(l);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (picList == null) {
			return false;
		}
		// A drag of more than 10 pixels to the left flips to the previous page, and one of more
		// than 10 to the right flips to the next. Shorter drags change no page but still refresh
		// the dots.
		if ((e1.getX() - e2.getX() > 10) && Math.abs(velocityX) > 0) {
			showPreviousView();
		} else if ((e2.getX() - e1.getX() > 10) && Math.abs(velocityX) > 0) {
			showNextView();
		}

		// Dots are created only once, on the first fling after data arrives, with the first dot
		// focused.
		if (ll.getChildCount() == 0) {
			setOvalLayout(ll, R.layout.dot_item, R.id.imDot,
					R.drawable.reddot14, R.drawable.graydot14, pageCount);
		}
		// Passing pageCount + 1 makes changePageCount's pos - 1 land back on pageCount, so the
		// focused dot matches the shown page.
		changePageCount(ll, R.layout.dot_item, R.id.imDot,
				R.drawable.reddot14, R.drawable.graydot14, pageCount + 1);
		return false;
	}

	private int curIndex = 0;
	/**
	 * oldIndex is the dot now focused; starting at 0 matches the dot that setOvalLayout focuses
	 * first.
	 */
	private int oldIndex = 0;

	private void changePageCount(LinearLayout ovalLayout, int ovalLayoutId,
			int ovalLayoutItemId, int focusedId, int normalId, int pos) {

		// Maps the position to a dot index: 0 gives the last dot, picList.size() + 1 leaves the
		// dots unchanged, and 3 gives 2.
		if (pos == 0) {
			curIndex = picList.size() - 1;
		} else if (pos == picList.size() + 1) {
			return;
		} else {
			curIndex = pos - 1;
		}

		// Unfocuses the previous dot before focusing the new one, so only one dot is highlighted
		// at a time.
		ovalLayout.getChildAt(oldIndex).findViewById(ovalLayoutItemId)
				.setBackgroundResource(normalId);
		RelativeLayout rr = (RelativeLayout) ovalLayout.getChildAt(curIndex);
		View vv = rr.findViewById(ovalLayoutItemId);
		vv.setBackgroundResource(focusedId);
		oldIndex = curIndex;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}



	/**
	 * 翻页动画效果
	 */
	private void showNextView() {
		vf.setInAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.left_in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.right_out));
		vf.showNext();
		// Wraps forward: with four pictures, page 3 goes to 0.
		if (pageCount == picList.size() - 1) {
			pageCount = 0;
		} else {
			pageCount++;
		}
	}

	private void showPreviousView() {
		vf.setInAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.right_in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.left_out));
		vf.showPrevious();
		// Wraps backward: with four pictures, page 0 goes to 3.
		if (pageCount - 1 < 0) {
			pageCount = picList.size() - 1;
		} else {
			pageCount--;
		}
	}

	private void getCarousePicData() {
		IBusinessManager.ISystemManager mSystemManager = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_SYSTEM_MANAGER);
		// The dialog stays up until the callback below dismisses it, which it does first on every
		// response.
		mActivity.showLoadProgressDilog("", "努力加载中。。。", true, true);
		mSystemManager.getCarouselPictures(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				mActivity.dismissProgressDialog();

				// On failure obj carries the message text shown in the toast; on success it must
				// be the result map.
				if (!isSuccess) {
					mActivity.showToast((String) obj, 2000);
					return;
				}
				resurltMap = (Map<String, Object>) obj;
				if (resurltMap == null) {
					mActivity.showToast("数据解析失败！", 2000);
				} else {
					setData();
				}
			}
		}, "1", "");
	}

	protected void setData() {

		// Each entry gives a title built from orderNo, a linkUrl and a pictureUrl. picList and
		// tList start empty on each call, while linkList keeps earlier entries.
		pictureUrlList = (List<Map<String, String>>) resurltMap
				.get("pictureUrlList");
		tList = new ArrayList<String>();
		picList = new ArrayList<String>();
		for (int i = 0; i < pictureUrlList.size(); i++) {
			tList.add("这是标题" + (String) pictureUrlList.get(i).get("orderNo"));
	 
			linkList.add((String) pictureUrlList.get(i).get("linkUrl"));
			picList.add((String) pictureUrlList.get(i).get("pictureUrl"));
		}

		AddImage(vf, picList, linkList);
	}

	private void setImageBitmap(final ImageView imageView, final String url) {
		// getBitmap runs on a new thread so the fetch stays off the UI thread; the image view
		// itself is not touched here.
		new Thread() {
			public void run() {
				Bitmap bitmap = mActivity.getBitmap(url);
				Message msg = new Message();
				msg.what = 998;
				// The view and the bitmap go, in that order, into one list, so a single message
				// with what 998 carries both to mActivity.mHandler.
				List<Object> l = new ArrayList<Object>();
				l.add(imageView);
				l.add(bitmap);
				msg.obj = l;
				mActivity.mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 设置轮播的点
	 */
	private void setOvalLayout(LinearLayout ovalLayout, int ovalLayoutId,
			int ovalLayoutItemId, int focusedId, int normalId, int index) {
		if (ovalLayout != null) {
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			// One dot per picture, so the dot count equals picList.size() and the indexes used by
			// changePageCount stay in range.
			for (int i = 0; i < picList.size(); i++) {
				ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
			}

			ovalLayout.getChildAt(0).findViewById(ovalLayoutItemId)
					.setBackgroundResource(focusedId);

		} else {
			return;
		}
	}
}
