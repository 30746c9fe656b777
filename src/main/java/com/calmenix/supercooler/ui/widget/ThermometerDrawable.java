/*
 * init(Context) fixes the intrinsic size and the stroke width from the screen density, then sets
 * the bounds, which calls onBoundsChange to compute the bulb and tube geometry and build the glass
 * outline. start() runs a 1.5 s decelerating animator that takes the level from 0.9 down to 0.2
 * and restarts at 0.9 on each repeat, while blending the mercury colour from HOT_COLOR to
 * COLD_COLOR; every update invalidates the drawable. draw() reads the level, colour and shared
 * alpha, paints the mercury column and bulb, and then paints the glass over them. strokeWidth is 0
 * until init runs.
 */
package com.calmenix.supercooler.ui.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

/**
 * A thermometer whose mercury falls from near the top to a low mark and turns from red to blue,
 * over and over while started. init(Context) sizes it; start() and stop() run the fall.
 */
public class ThermometerDrawable extends Drawable {
    private static final int HOT_COLOR = 0xFFFF5252;
    private static final int COLD_COLOR = 0xFF40C4FF;
    private final Paint glassPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mercuryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private final Path glassPath = new Path();
    private final RectF rect = new RectF();
    private ValueAnimator fallAnimator;
    private int width;
    private int height;
    private float strokeWidth;
    /**
     * The alpha is kept here and pushed into both paints in draw, because draw sets the mercury
     * colour, which would replace any alpha stored in that paint.
     */
    private int alpha = 0xFF;
    private int mercuryColor = HOT_COLOR;
    // 1 fills the tube to the top, 0 leaves only the bulb.
    private float level = 0.9f;
    /**
     * Geometry computed by onBoundsChange and read by draw, so draw does not have to work it out
     * again.
     */
    private float bulbRadius;
    private float bulbCy;
    private float tubeHalf;
    private float tubeTop;

    public void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 28 by 72 dp. getIntrinsicWidth and getIntrinsicHeight report these sizes, and the bounds
        // start at them.
        width = (int) (28 * density);
        height = (int) (72 * density);
        strokeWidth = 2 * density;
        glassPaint.setStyle(Paint.Style.STROKE);
        glassPaint.setStrokeWidth(strokeWidth);
        glassPaint.setColor(Color.WHITE);
        setBounds(0, 0, width, height);
    }

    public void start() {
        // Any running fall is cancelled first, so calling start twice does not leave two animators
        // updating the level.
        stop();
        fallAnimator = ValueAnimator.ofFloat(0.9f, 0.2f);
        fallAnimator.setDuration(1500);
        fallAnimator.setInterpolator(new DecelerateInterpolator());
        fallAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fallAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                level = (float) animation.getAnimatedValue();
                // The colour follows the same animation as the level, so the mercury is fully
                // HOT_COLOR at the start of the fall and fully COLD_COLOR when it reaches 0.2.
                mercuryColor = (int) colorEvaluator.evaluate(animation.getAnimatedFraction(), HOT_COLOR, COLD_COLOR);
                invalidateSelf();
            }
        });
        fallAnimator.start();
    }

    public void stop() {
        if (fallAnimator != null) {
            fallAnimator.cancel();
            // Setting the field to null means a later stop or start has nothing to cancel. The
            // level and colour stay where the fall stopped.
            fallAnimator = null;
        }
    }

    /**
     * The glass outline: a tube with a round top joined to a round bulb at the bottom.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        float cx = bounds.exactCenterX();
        // The bulb fills the width minus one stroke on each side and sits one stroke above the
        // bottom. The tube is half as wide as the bulb.
        bulbRadius = bounds.width() / 2f - strokeWidth;
        bulbCy = bounds.bottom - strokeWidth - bulbRadius;
        tubeHalf = bulbRadius / 2;
        tubeTop = bounds.top + strokeWidth;
        // Worked example with strokeWidth 2 and bounds of 28 by 72 starting at 0: bulbRadius 12,
        // bulbCy 58, tubeHalf 6, tubeTop 2. Then joinY = 58 − sqrt(144 − 36) ≈ 47.6, which is
        // where the tube's sides meet the bulb circle.
        float joinY = bulbCy - (float) Math.sqrt(bulbRadius * bulbRadius - tubeHalf * tubeHalf);
        // The angle from the horizontal through the bulb centre to a join point. In the example it
        // is acos(6 / 12) = 60 degrees.
        float joinAngle = (float) Math.toDegrees(Math.acos(tubeHalf / bulbRadius));
        glassPath.reset();
        glassPath.moveTo(cx - tubeHalf, joinY);
        // The left side of the tube, up to where the rounded cap begins.
        glassPath.lineTo(cx - tubeHalf, tubeTop + tubeHalf);
        rect.set(cx - tubeHalf, tubeTop, cx + tubeHalf, tubeTop + 2 * tubeHalf);
        // A half circle from the left (180°) through the top (270°) to the right, forming the
        // tube's rounded top.
        glassPath.arcTo(rect, 180, 180);
        glassPath.lineTo(cx + tubeHalf, joinY);
        rect.set(cx - bulbRadius, bulbCy - bulbRadius, cx + bulbRadius, bulbCy + bulbRadius);
        // The arc starts at the right join (−joinAngle) and sweeps clockwise through the bottom of
        // the bulb; in the example that is 180 + 2 × 60 = 300 degrees. It ends at the left join,
        // which is the path's start point, and close() seals the outline.
        glassPath.arcTo(rect, -joinAngle, 180 + 2 * joinAngle);
        glassPath.close();
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        // A gap of 1.5 strokes keeps the mercury clear of the glass line on every side.
        float gap = strokeWidth * 1.5f;
        float mercuryHalf = tubeHalf - gap;
        // The mercury fills the bulb and rises up the tube by the level.
        float mercuryTop = bulbCy - (bulbCy - tubeTop - tubeHalf) * level;
        // At level 1, mercuryTop is tubeTop + tubeHalf, where the rounded cap begins; at level 0
        // it is bulbCy, the bulb centre. In the example, level 0.9 gives 58 − (58 − 2 − 6) × 0.9 =
        // 13.
        mercuryPaint.setColor(mercuryColor);
        // Set after setColor, which would otherwise overwrite this alpha with the colour's own.
        mercuryPaint.setAlpha(alpha);
        glassPaint.setAlpha(alpha);
        rect.set(cx - mercuryHalf, mercuryTop, cx + mercuryHalf, bulbCy);
        // A corner radius equal to half the width rounds the top of the column; its bottom edge at
        // the bulb centre is hidden inside the circle drawn next.
        canvas.drawRoundRect(rect, mercuryHalf, mercuryHalf, mercuryPaint);
        canvas.drawCircle(cx, bulbCy, bulbRadius - gap, mercuryPaint);
        // The glass outline goes on last, over the mercury.
        canvas.drawPath(glassPath, glassPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        glassPaint.setColorFilter(colorFilter);
        mercuryPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as TRANSLUCENT because transparent pixels surround the glass and the alpha may
        // be below full.
        return PixelFormat.TRANSLUCENT;
    }
}
