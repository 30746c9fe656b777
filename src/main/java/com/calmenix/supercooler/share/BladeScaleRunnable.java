package com.calmenix.supercooler.share;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class BladeScaleRunnable implements Runnable {
    ShortcutActivity activity;

    public BladeScaleRunnable(ShortcutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ObjectAnimator animaX = ObjectAnimator.ofFloat(activity.mBlade, View.SCALE_X, 1, 0).setDuration(500);
        ObjectAnimator animaY = ObjectAnimator.ofFloat(activity.mBlade, View.SCALE_Y, 1, 0).setDuration(500);
        ObjectAnimator animaX1 = ObjectAnimator.ofFloat(activity.mEngin, View.SCALE_X, 1, 0).setDuration(500);
        ObjectAnimator animEngineY = ObjectAnimator.ofFloat(activity.mEngin, View.SCALE_Y, 1, 0).setDuration(500);
        AnimatorSet animatorSetScale = new AnimatorSet();
        animatorSetScale.playTogether(animaX, animaY, animaX1, animEngineY);
        animatorSetScale.start();
        animatorSetScale.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                activity.onCoolingFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
