/*
 * Ends the fan animation on ShortcutActivity: when run, it shrinks the blade and engine views from
 * full size to zero over 500 ms, all at once. When that set finishes, it calls onCoolingFinished
 * on the activity, which brings in the result screen.
 */
package com.calmenix.supercooler.share;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class BladeScaleRunnable implements Runnable {
    /**
     * The activity must already be bound when run() executes, since mBlade and mEngine are read at
     * that moment.
     */
    ShortcutActivity activity;

    public BladeScaleRunnable(ShortcutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ObjectAnimator animBladeX = ObjectAnimator.ofFloat(activity.mBlade, View.SCALE_X, 1, 0).setDuration(500);
        ObjectAnimator animBladeY = ObjectAnimator.ofFloat(activity.mBlade, View.SCALE_Y, 1, 0).setDuration(500);
        ObjectAnimator animEngineX = ObjectAnimator.ofFloat(activity.mEngine, View.SCALE_X, 1, 0).setDuration(500);
        ObjectAnimator animEngineY = ObjectAnimator.ofFloat(activity.mEngine, View.SCALE_Y, 1, 0).setDuration(500);
        AnimatorSet animatorSetScale = new AnimatorSet();
        animatorSetScale.playTogether(animBladeX, animBladeY, animEngineX, animEngineY);
        animatorSetScale.start();
        // The listener can be added after start() because the set ends on a later frame, so
        // onAnimationEnd still reaches it.
        animatorSetScale.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This is reached on normal completion and also after a cancel, because a
                // cancelled animator reports its end as well.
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
