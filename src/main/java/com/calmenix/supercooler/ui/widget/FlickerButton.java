/*
 * Pulses the button's alpha between full and 0.4, reversing every 600 ms, from the moment it is
 * attached until stopFlicker runs or the view is detached. stopFlicker cancels the animator, drops
 * it and restores full alpha, so the next attach starts a fresh pulse.
 */
package com.calmenix.supercooler.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A call-to-action button that pulses its alpha while it is attached to the window, until
 * stopFlicker() is called.
 */
public class FlickerButton extends Button {
    private ObjectAnimator flickerAnimator;

    public FlickerButton(Context context) {
        super(context);
    }

    public FlickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlickerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is built on every attach, so one stopped earlier is replaced rather than
        // resumed.
        flickerAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.4f);
        flickerAnimator.setDuration(600);
        flickerAnimator.setRepeatMode(ValueAnimator.REVERSE);
        flickerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        flickerAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before the super call so that the infinite repeat does not go on once the view
        // has left the window.
        stopFlicker();
        super.onDetachedFromWindow();
    }

    public void stopFlicker() {
        if (flickerAnimator != null) {
            flickerAnimator.cancel();
            flickerAnimator = null;
        }
        // Alpha is reset even when no animator ran, so a cancel that lands mid-pulse does not
        // leave the button partly faded.
        setAlpha(1f);
    }
}
