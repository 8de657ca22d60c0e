package test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that hands its touch events to a GestureDetector, so the owner can flip pages on
 * flings.
 */
public class MyViewFlipper extends ViewFlipper {
	private GestureDetector mGestureDetector;

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.mGestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
			// Always consumed, so the detector also sees the moves and the lift after the down.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
