/*
 * Draws a square ring centred in the view: first a full, faint track circle, then on top of it a
 * round-capped arc starting at 12 o'clock whose clockwise sweep is progress/100 of 360 degrees.
 * setProgress clamps the value and redraws. The ring's box is worked out again from the current
 * size on every draw, so no size callback is needed.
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
 * A ring filled clockwise from the top by the progress, 0 to 100, over a faint full track.
 */
public class NewCircularProgressBar extends View {
    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private float progress;

    public NewCircularProgressBar(Context context) {
        this(context, null);
    }

    public NewCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 6 dp stroke shared by both paints; onDraw relies on this when it insets by the track's
        // stroke only.
        float strokeWidth = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public void setProgress(float progress) {
        // Clamping turns -5 into 0 and 150 into 100, so the sweep in onDraw stays within one turn.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so the box is pulled in by half a stroke to keep the
        // whole ring inside the view.
        float inset = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Worked example: a 300 by 200 view with a 6 px stroke gives size 200 and inset 3, so left
        // = 50 + 3 = 53 and top = 0 + 3 = 3. The ring box is then 194 px square.
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        ringBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(ringBounds, 0, 360, false, trackPaint);
        // A start angle of -90 is the top. At progress 25 the sweep is 90 degrees, so the arc ends
        // at the right-hand side.
        canvas.drawArc(ringBounds, -90, 360 * progress / 100f, false, progressPaint);
    }
}
