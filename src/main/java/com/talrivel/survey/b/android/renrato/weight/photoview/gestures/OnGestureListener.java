/*
 * Receives the drag offsets, fling velocities and scale factors, with their focus points, from a
 * GestureDetector.
 */
package com.talrivel.survey.b.android.renrato.weight.photoview.gestures;

public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX, float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
