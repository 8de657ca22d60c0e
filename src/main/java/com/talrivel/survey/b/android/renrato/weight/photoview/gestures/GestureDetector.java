/*
 * Turns MotionEvents into drag, fling and scale callbacks on an OnGestureListener.
 */
package com.talrivel.survey.b.android.renrato.weight.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

    boolean onTouchEvent(MotionEvent ev);
}
