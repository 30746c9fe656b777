/*
 * Adds an int setProgress and a single-colour setColor to the parent's ring; both paints belong to
 * the parent.
 */
package com.calmenix.supercooler.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ring of NewCircularProgressBar with a colour of its own: setColor colours the filled part,
 * and the rest of the ring shows the same colour faintly.
 */
public class CircularProgressBar extends NewCircularProgressBar {

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // The cast selects the parent's float overload; without it, this method would call itself.
        setProgress((float) progress);
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
        trackPaint.setColor(color);
        // setColor also sets alpha, so the faint alpha must be applied after it.
        trackPaint.setAlpha(0x40);
        invalidate();
    }
}
