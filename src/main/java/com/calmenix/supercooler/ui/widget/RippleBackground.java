/*
 * startRipple runs a 3 s linear animator that repeats forever and stores its value as phase; each
 * update triggers a redraw. dispatchDraw paints RIPPLE_COUNT white circles behind the children.
 * Each circle grows from half the text's larger side to half the layout's shorter side while it
 * fades. The animator field is non-null only while rippling: stopRipple cancels it and sets it to
 * null, and that null is what makes dispatchDraw skip the rings. Hiding or detaching the view
 * calls stopRipple, and only another startRipple brings the rings back.
 */
package com.calmenix.supercooler.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmenix.supercooler.R;

/**
 * Draws rings that grow out of the child TextView with id "text" and fade at the layout's edge.
 * startRipple() starts them; they run until the layout is hidden or detached.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rippleAnimator;
    private float phase;
    /**
     * Found once in onFinishInflate. dispatchDraw reads its position and size on every frame, so
     * the centre of the rings follows the text after each layout.
     */
    TextView text;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        text = (TextView) findViewById(R.id.text);
    }

    public void startRipple() {
        // A second call while the rings are running is ignored, so the phase does not jump back to
        // 0.
        if (rippleAnimator != null && rippleAnimator.isRunning()) {
            return;
        }
        rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleAnimator.setDuration(3000);
        // Linear, so each ring grows at a steady rate through its cycle.
        rippleAnimator.setInterpolator(new LinearInterpolator());
        rippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rippleAnimator.start();
    }

    private void stopRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            // With the field null, the next dispatchDraw draws no rings.
            rippleAnimator = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE keeps the animation. INVISIBLE and GONE both stop it, and becoming visible
        // again does not restart it.
        if (visibility != View.VISIBLE) {
            stopRipple();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRipple();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (rippleAnimator != null) {
            // The rings start at the text's edge and end at the nearest edge of this layout.
            float cx = text.getLeft() + text.getWidth() / 2f;
            float cy = text.getTop() + text.getHeight() / 2f;
            float minRadius = Math.max(text.getWidth(), text.getHeight()) / 2f;
            // Worked example: a 100 by 40 text in a 400 by 600 layout gives minRadius 50 and
            // maxRadius 200.
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            for (int i = 0; i < RIPPLE_COUNT; i++) {
                // Each ring runs a third of a cycle behind the one before it.
                float fraction = (phase + (float) i / RIPPLE_COUNT) % 1f;
                // With phase 0.8, the three rings have fractions 0.8, 0.13 and 0.47, so one ring
                // is faint near the edge while another has just left the text. Alpha falls
                // linearly from 0x50 at the text to 0 at the outer radius.
                paint.setAlpha((int) (0x50 * (1f - fraction)));
                canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * fraction, paint);
            }
        }
        // The rings are drawn before super, so the children, including the text, appear on top of
        // them.
        super.dispatchDraw(canvas);
    }
}
