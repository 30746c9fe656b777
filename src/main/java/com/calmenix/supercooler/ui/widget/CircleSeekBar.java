/*
 * Everything is drawn from progress alone. onDraw fits the largest square in the view, then draws
 * the full faint track, the filled arc, and the thumb at the arc's end angle. setProgress is the
 * only input; it clamps the value and redraws.
 */
package com.calmenix.supercooler.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top by the current progress, 0 to 100, with a round thumb at
 * the end of the filled arc.
 */
public class CircleSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private final float thumbRadius;
    private int progress;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 6 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 draws as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb must fit inside the view, so the ring is inset by its radius.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + thumbRadius;
        float top = (getHeight() - size) / 2 + thumbRadius;
        // Example: a 200px square at density 2 gives thumbRadius 12, bounds from 12 to 188, and a
        // ring of radius 88.
        ringBounds.set(left, top, left + size - 2 * thumbRadius, top + size - 2 * thumbRadius);
        // Float division, so 33 gives 118.8 degrees rather than a rounded value.
        float sweep = 360 * progress / 100f;
        canvas.drawArc(ringBounds, 0, 360, false, trackPaint);
        // -90 starts the fill at the top, since drawArc angles run clockwise from the 3 o'clock
        // position.
        canvas.drawArc(ringBounds, -90, sweep, false, progressPaint);
        // Example: progress 25 gives sweep 90 and angle 0, so the thumb sits at the ring's
        // rightmost point; progress 0 gives -90 degrees, the top.
        double angle = Math.toRadians(sweep - 90);
        float ringRadius = ringBounds.width() / 2;
        canvas.drawCircle((float) (ringBounds.centerX() + ringRadius * Math.cos(angle)),
                (float) (ringBounds.centerY() + ringRadius * Math.sin(angle)), thumbRadius, thumbPaint);
    }
}
