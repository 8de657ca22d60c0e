/*
 * Static helpers that each load one fixed animation resource through the target view's own context
 * and start it on that view at once. Nothing is kept between calls, so every call builds a fresh
 * Animation, and starting another one on the same view takes the place of the one already set.
 */
package com.renrato.app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renrato.app.R;

/**
 * 窗口移动动画效果
 */

public class AnimationUtil {
    /**
     * X轴震动
     *
     * @param v
     */
    public static void shakeX(View v) {
        // The view supplies the context used to resolve the resource, so a null view fails here
        // before any animation is loaded.
        Animation shakeAnim = AnimationUtils.loadAnimation(v.getContext(), R.anim.shake_x);
        v.startAnimation(shakeAnim);
    }

    /**
     * Y轴晃动
     *
     * @param v
     */
    public static void shakeY(View v) {
        Animation shakeAnim = AnimationUtils.loadAnimation(v.getContext(), R.anim.shake_y);
        v.startAnimation(shakeAnim);
    }

    public static void leftIn(View v) {
        Animation mAnim = AnimationUtils.loadAnimation(v.getContext(), R.anim.left_in);
        v.startAnimation(mAnim);
    }

    public static void leftOut(View v) {
        Animation mAnim = AnimationUtils.loadAnimation(v.getContext(), R.anim.left_out);
        v.startAnimation(mAnim);
    }

    public static void rightIn(View v) {
        Animation mAnim = AnimationUtils.loadAnimation(v.getContext(), R.anim.right_in);
        v.startAnimation(mAnim);
    }

    public static void rightOut(View v) {
        Animation mAnim = AnimationUtils.loadAnimation(v.getContext(), R.anim.right_out);
        v.startAnimation(mAnim);
    }

    public static void waitingIn(View v) {
        Animation mAnim = AnimationUtils.loadAnimation(v.getContext(), R.anim.personal_out);
        v.startAnimation(mAnim);
    }

    public static void waitingOut(View v) {
        Animation mAnim = AnimationUtils.loadAnimation(v.getContext(), R.anim.waiting_out);
        v.startAnimation(mAnim);
    }

    public static void push_bottom_in(View v) {
        // The bottom-bar and menu helpers follow the same load-then-start steps, and only the
        // resource id differs, so a new effect needs a new resource and a copy of this two-step
        // body.
        Animation mAnim = AnimationUtils
                .loadAnimation(v.getContext(), R.anim.push_bottom_in);
        v.startAnimation(mAnim);
    }

    public static void push_bottom_out(View v) {
        Animation mAnim = AnimationUtils
                .loadAnimation(v.getContext(), R.anim.push_bottom_out);
        v.startAnimation(mAnim);
    }

    public static void menu_bottombar_in(View v) {
        Animation mAnim = AnimationUtils
                .loadAnimation(v.getContext(), R.anim.menu_bottombar_in);
        v.startAnimation(mAnim);
    }

}
