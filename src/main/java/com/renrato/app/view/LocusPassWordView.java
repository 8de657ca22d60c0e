/*
 * Shows a 3×3 grid of touch points and records the order one stroke passes over them.
 * onSizeChanged lays out centres and sizes, onTouchEvent feeds each touch position to checkPoint,
 * which appends newly hit points to mSelected, and onDraw renders mSelected as joined segments
 * plus a trailing segment to the finger. On release the indices are joined into a digit string for
 * the listener. The pattern stays drawn until clearPassword, a cancel or the next touch-down.
 */
package com.renrato.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrato.app.R;
import com.renrato.app.util.PreferencesManagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：点从左上到右下编号0-8，密码为划过的点编号连成的字符串，如 "01258"。
 * 抬手时回调 OnCompleteListener；图案一直显示到 clearPassword
 */
public class LocusPassWordView extends View {
	private static final int LINE_COLOR = 0xFF3D9AE8;

	/**
	 * Point centres indexed row by row: index i is column i % 3 and row i / 3. They are zero until
	 * the first onSizeChanged.
	 */
	private float[] mPointX = new float[9];
	private float[] mPointY = new float[9];
	/**
	 * Serves both as the hit radius in checkPoint and as the half-size of each point drawable.
	 */
	private float mRadius;
	/** 已划过的点，按顺序 */
	private List<Integer> mSelected = new ArrayList<Integer>();
	/**
	 * True only between touch-down and release, and the trailing segment to the finger is drawn
	 * only then.
	 */
	private boolean mTouching = false;
	private float mMoveX, mMoveY;
	private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable mRoundOriginal;
	private Drawable mRoundClick;
	private OnCompleteListener mCompleteListener;

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRoundOriginal = getResources().getDrawable(R.drawable.locus_round_original);
		mRoundClick = getResources().getDrawable(R.drawable.locus_round_click);
		mLinePaint.setColor(LINE_COLOR);
		// Stroke width depends on the grid size, so it is set in onSizeChanged.
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	/**
	 * 清除当前图案
	 */
	public void clearPassword() {
		mSelected.clear();
		mTouching = false;
		invalidate();
	}

	/**
	 * 与保存的手势密码比较（PreferencesManagerUtil 中的 "wifi_perferences" / "password"）
	 */
	public boolean verifyPassword(String password) {
		// A null argument never matches, and a stored null also fails because equals returns
		// false.
		return password != null
				&& password.equals(PreferencesManagerUtil.getInstance(getContext()).getPassWord());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The grid is a centred square; each point sits in the middle of its cell.
		float side = Math.min(w, h);
		// Example: w=600 and h=900 give side 600, cell 200, left 0 and top 150. Point 4 then sits
		// at (300, 450), with radius 60 and a stroke width of about 13.3.
		float cell = side / 3f;
		float left = (w - side) / 2f;
		float top = (h - side) / 2f;
		for (int i = 0; i < 9; i++) {
			mPointX[i] = left + cell * (i % 3 + 0.5f);
			mPointY[i] = top + cell * (i / 3 + 0.5f);
		}
		mRadius = cell * 0.3f;
		mLinePaint.setStrokeWidth(cell / 15f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Segments are drawn before the point drawables, so each point covers the line ends that
		// meet it.
		for (int i = 1; i < mSelected.size(); i++) {
			int from = mSelected.get(i - 1);
			int to = mSelected.get(i);
			canvas.drawLine(mPointX[from], mPointY[from], mPointX[to], mPointY[to], mLinePaint);
		}
		if (mTouching && !mSelected.isEmpty()) {
			int last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(mPointX[last], mPointY[last], mMoveX, mMoveY, mLinePaint);
		}
		for (int i = 0; i < 9; i++) {
			Drawable round = mSelected.contains(i) ? mRoundClick : mRoundOriginal;
			round.setBounds((int) (mPointX[i] - mRadius), (int) (mPointY[i] - mRadius),
					(int) (mPointX[i] + mRadius), (int) (mPointY[i] + mRadius));
			round.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The position is stored for every action so the trailing segment follows the finger.
		mMoveX = event.getX();
		mMoveY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new stroke replaces the pattern still on screen.
			mSelected.clear();
			mTouching = true;
			checkPoint(mMoveX, mMoveY);
			break;
		case MotionEvent.ACTION_MOVE:
			checkPoint(mMoveX, mMoveY);
			break;
		case MotionEvent.ACTION_UP:
			mTouching = false;
			// A touch that hit no point is not a pattern and is not reported.
			if (!mSelected.isEmpty() && mCompleteListener != null) {
				mCompleteListener.onComplete(getPassword());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPassword();
			break;
		}
		invalidate();
		// Returning true keeps the move and up events coming to this view after the down.
		return true;
	}

	private void checkPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - mPointX[i];
			float dy = y - mPointY[i];
			// Circles of 0.3 cell radius cannot overlap, so at most one hit point is taken per
			// call. A point already taken is skipped.
			if (!mSelected.contains(i) && dx * dx + dy * dy <= mRadius * mRadius) {
				if (!mSelected.isEmpty()) {
					// A stroke straight across a free point (e.g. 0 to 2 over 1) takes it too.
					int last = mSelected.get(mSelected.size() - 1);
					// The midpoint is a grid point only when the column sum and the row sum are
					// both even. 0 to 8 takes 4 and 3 to 5 takes 4, but 0 to 5 has an odd row sum
					// and takes nothing. Because index = row*3 + column, the average of the two
					// indices is that midpoint.
					if ((last % 3 + i % 3) % 2 == 0 && (last / 3 + i / 3) % 2 == 0) {
						int middle = (last + i) / 2;
						if (!mSelected.contains(middle)) {
							mSelected.add(middle);
						}
					}
				}
				mSelected.add(i);
				return;
			}
		}
	}

	private String getPassword() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mSelected.size(); i++) {
			// Each index is one digit, so the string length equals the number of points; for
			// example, [3,4,5] gives "345".
			sb.append(mSelected.get(i));
		}
		return sb.toString();
	}
}
