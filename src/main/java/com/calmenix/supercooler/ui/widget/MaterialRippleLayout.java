/*
 * On each enabled ACTION_DOWN, the touch point is recorded and a 400 ms animator is run whose
 * fraction grows the radius from 0 to the distance of the farthest corner and fades the paint from
 * RIPPLE_ALPHA to 0. dispatchDraw paints that circle over the children while the alpha is above 0.
 * A new touch cancels the running ripple and restarts it at the new point, and detaching cancels
 * it.
 */
package com.calmenix.supercooler.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps one child and draws a circle that grows from the touch point and fades out. The touch is
 * watched in dispatchTouchEvent, so the ripple shows whether the child or this layout takes the
 * click.
 */
public class MaterialRippleLayout extends FrameLayout {
    /**
     * Starting alpha of the ripple on Paint's 0–255 scale; it falls with the animation's fraction
     * down to 0.
     */
    private static final int RIPPLE_ALPHA = 0x33;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rippleAnimator;
    private float touchX;
    private float touchY;
    private float radius;

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        // Alpha 0 keeps dispatchDraw from painting anything before the first touch.
        paint.setAlpha(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the down event starts a ripple. Every event, including that one, is still passed to
        // super, so the ripple never takes the touch away from the children.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
            startRipple(event.getX(), event.getY());
        }
        return super.dispatchTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
        }
        touchX = x;
        touchY = y;
        // Grows until it reaches the farthest corner.
        final float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        // Worked example: in a 200 by 100 layout touched at (50, 20), the farthest corner is 150
        // across and 80 down, so maxRadius = hypot(150, 80) = 170. The animator runs from 0 to 1,
        // and the listener scales both the radius and the alpha by that value.
        rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleAnimator.setDuration(400);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                radius = maxRadius * fraction;
                // At fraction 0.5 the alpha is half of RIPPLE_ALPHA, cut down to an int. At the
                // end it is 0, which is also what makes dispatchDraw stop drawing the circle.
                paint.setAlpha((int) (RIPPLE_ALPHA * (1f - fraction)));
                invalidate();
            }
        });
        rippleAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The circle is drawn after the children, so it lies on top of them.
        super.dispatchDraw(canvas);
        if (paint.getAlpha() > 0) {
            canvas.drawCircle(touchX, touchY, radius, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the update listener from invalidating a view that is no longer in a window.
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
        }
    }
}
