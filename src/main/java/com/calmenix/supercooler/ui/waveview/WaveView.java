/*
 * Draws two filled sine bands each frame from shift. The animator, made on attach and cancelled on
 * detach, drives shift from 0 to 1 every 2 seconds, forever.
 */
package com.calmenix.supercooler.ui.waveview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The clean screen's header: its background colour (set by the screen) with two light waves
 * rolling along the bottom edge while it is attached.
 */
public class WaveView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * 6dp in pixels; the wave's crest-to-trough height is twice this.
     */
    private final float amplitude;
    private ValueAnimator waveAnimator;
    // 0..1 of one wave length.
    private float shift;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        amplitude = 6 * getResources().getDisplayMetrics().density;
        // Translucent white, with the front wave twice as opaque as the back one.
        backPaint.setColor(0x40FFFFFF);
        frontPaint.setColor(0x80FFFFFF);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is made on each attach, so the view can be detached and attached again;
        // onDetachedFromWindow relies on attach having run.
        waveAnimator = ValueAnimator.ofFloat(0f, 1f);
        waveAnimator.setDuration(2000);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shift = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        waveAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        waveAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The back wave runs the other way and half a wave apart from the front one.
        drawWave(canvas, -shift + 0.5f, backPaint);
        // Phases 0 and 1 give the same sine, so the repeat joins without a jump; one cycle moves
        // each wave by a full view width.
        drawWave(canvas, shift, frontPaint);
    }

    private void drawWave(Canvas canvas, float phase, Paint paint) {
        int width = getWidth();
        int height = getHeight();
        // Raised by two amplitudes, so the troughs stay one amplitude above the bottom and the
        // crests reach three amplitudes up.
        float baseline = height - 2 * amplitude;
        path.reset();
        // Starting and ending at the bottom corners closes the wave into a band filled down to the
        // bottom edge.
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            // Sampled every 4px; one period spans the width, so x / width is the fraction of a
            // wave.
            double angle = 2 * Math.PI * ((double) x / width + phase);
            path.lineTo(x, baseline + amplitude * (float) Math.sin(angle));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
