/*
 * Drives two layers of animation. startAnimation runs a repeating 0 to 360 value that dispatchDraw
 * turns into a rotating arc around the icon. Each setAppName runs a 900 ms pop and fade that ends
 * by calling onCleanSkip, so the caller feeds apps one at a time from that callback.
 * finishAnimation fades the whole view and reports onAnimationDone, while stopAnimation cancels
 * everything without calling either listener method.
 */
package com.calmenix.supercooler.windowmanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenix.supercooler.ui.animator.step.util.DensityUtil;

/**
 * Shown over the clean button while the clean runs: a ring spins around the icon of the app being
 * cleaned, with the app's name beside it. Each app's icon pops in and shrinks away, then the
 * listener is asked for the next app.
 */
public class DeepCleanAnimView extends LinearLayout {
    private final ImageView iconView;
    private final TextView nameView;
    /**
     * Used by dispatchDraw on every frame, like ringBounds, so drawing the ring allocates nothing.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    /**
     * Start angle of the arc in degrees, written by the spin animator's updates and read in
     * dispatchDraw.
     */
    private float ringAngle;
    private ValueAnimator spinAnimator;
    private Animator stepAnimator;
    private Animator finishAnimator;
    private NormalCleanAnimEndListener listener;

    public DeepCleanAnimView(Context context) {
        this(context, null);
    }

    public DeepCleanAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setWillNotDraw(false);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is also the inset used in dispatchDraw, which keeps the ring just clear
        // of the 32 dp icon.
        ringPaint.setStrokeWidth(DensityUtil.dpToPx(context, 2));
        ringPaint.setColor(Color.WHITE);
        int iconSize = (int) DensityUtil.dpToPx(context, 32);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setSingleLine();
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.leftMargin = (int) DensityUtil.dpToPx(context, 12);
        addView(nameView, nameParams);
    }

    public void setNormalCleanAnimEndListener(NormalCleanAnimEndListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before the ring can show, since dispatchDraw draws it only while spinAnimator is
     * running. Alpha is reset in case an earlier finishAnimation left the view faded out.
     */
    public void startAnimation() {
        setAlpha(1f);
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        spinAnimator.setDuration(1000);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // invalidate makes the next frame call dispatchDraw with the new angle; at 1000 ms
                // a turn, the arc moves about 6 degrees in a 16 ms frame.
                ringAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinAnimator.start();
    }

    public void setImageDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /**
     * Shows the app (its icon is set just before), then calls onCleanSkip for the next one.
     */
    public void setAppName(String name) {
        nameView.setText(name);
        // Four evenly spaced keyframes over 900 ms: scale and alpha rise from 0 to 1 in the first
        // 300 ms, hold for the next 300 ms and fall back to 0 in the last 300 ms, so the icon is
        // gone before the next app is shown.
        stepAnimator = ObjectAnimator.ofPropertyValuesHolder(iconView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f, 1f, 0f));
        stepAnimator.setDuration(900);
        stepAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener must be set before the first step, or this line throws when the
                // step ends.
                listener.onCleanSkip();
            }
        });
        stepAnimator.start();
    }

    /**
     * All apps shown: fades the view out, then calls onAnimationDone.
     */
    public void finishAnimation() {
        // Stops a running step, so no further onCleanSkip follows once finishing has begun.
        cancel(stepAnimator);
        nameView.setText(null);
        iconView.setImageDrawable(null);
        // The spin keeps running while the view fades; only stopAnimation ends it.
        finishAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f);
        finishAnimator.setDuration(400);
        finishAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationDone();
            }
        });
        finishAnimator.start();
    }

    /**
     * Ends every animator without calling the listener, hides the view and restores full alpha, so
     * a later startAnimation begins fully visible. It also works before any animation has started,
     * because cancel skips null animators.
     */
    public void stopAnimation() {
        cancel(stepAnimator);
        cancel(finishAnimator);
        cancel(spinAnimator);
        setVisibility(GONE);
        setAlpha(1f);
    }

    // Drops the listeners first, so a cancelled step does not move the clean on.
    private static void cancel(Animator animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the ring sits on top of them, and only while the spin runs,
        // so stopAnimation removes the ring on the next draw.
        if (spinAnimator != null && spinAnimator.isRunning()) {
            float inset = ringPaint.getStrokeWidth();
            // Bounds come from the icon's laid-out position on each frame; for example, an icon
            // spanning 0 to 96 px with a 6 px stroke gives a ring box from -6 to 102.
            ringBounds.set(iconView.getLeft() - inset, iconView.getTop() - inset,
                    iconView.getRight() + inset, iconView.getBottom() + inset);
            // A 270 degree sweep leaves a 90 degree gap, which is what makes the rotation visible.
            canvas.drawArc(ringBounds, ringAngle, 270f, false, ringPaint);
        }
    }

    /**
     * onCleanSkip asks for the next app after each step; onAnimationDone follows the fade that
     * finishAnimation starts.
     */
    public interface NormalCleanAnimEndListener {
        void onCleanSkip();

        void onAnimationDone();
    }
}
