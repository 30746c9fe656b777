/*
 * Each frame is drawn from progress alone. shred() animates progress linearly from 0 to 1 and
 * redraws on every step, and onDraw splits the sheet into the part still above the mouth and the
 * shredded part below it, in the style setShredType picks.
 */
package com.calmenix.supercooler.install;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A sheet of paper fed down into a shredder, coming out below as strips or pieces.
 */
public class PaperShredderView extends View {
    /**
     * Number of strips, or columns of pieces, across the sheet.
     */
    private static final int COLUMNS = 8;

    public enum ShredType {
        Strip, Piece
    }

    private final Paint paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint machinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShredType shredType = ShredType.Strip;
    /**
     * Share of the sheet fed so far: 0 before shred() runs and 1 when it ends.
     */
    private float progress;

    public PaperShredderView(Context context) {
        this(context, null);
    }

    public PaperShredderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paperPaint.setColor(Color.WHITE);
        machinePaint.setColor(0xFF607D8B);
    }

    public void setShredType(ShredType shredType) {
        this.shredType = shredType;
        invalidate();
    }

    /**
     * Feeds the whole sheet through in durationMs, then calls callback.onUnloaded().
     */
    public void shred(long durationMs, final UnloadCallback callback) {
        // Each call starts a fresh animator; callback must not be null, since it is called when
        // the animation ends.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onUnloaded();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Skips drawing before layout; it also keeps column above 0, which the piece loop needs in
        // order to advance.
        if (width == 0) return;
        float mouth = height * 0.45f;
        float paperWidth = width * 0.5f;
        float paperHeight = height * 0.4f;
        float left = (width - paperWidth) / 2;
        // Example: height 1000 and progress 0.5 give mouth 450, paperHeight 400 and fed 200, so
        // the sheet left above spans 250 to 450.
        float fed = paperHeight * progress;

        // What is left of the sheet above the mouth.
        canvas.drawRect(left, mouth - paperHeight + fed, left + paperWidth, mouth, paperPaint);

        // What has gone through, below the mouth.
        float column = paperWidth / COLUMNS;
        // With gap taken from each side, a strip or piece is 60% of a column wide.
        float gap = column * 0.2f;
        for (int i = 0; i < COLUMNS; i++) {
            float x = left + i * column;
            if (shredType == ShredType.Strip) {
                canvas.drawRect(x + gap, mouth, x + column - gap, mouth + fed, paperPaint);
            } else {
                // Pieces spread apart as they fall.
                for (float y = 0; y < fed; y += column) {
                    // There is one piece per column-length fed, placed 1.5 times as far down.
                    // Example: column 25 (gap 5) and fed 100 give y = 0, 25, 50, 75 and tops at
                    // mouth + 5, 42.5, 80, 117.5, each piece 15 tall.
                    float top = mouth + y * 1.5f + gap;
                    canvas.drawRect(x + gap, top, x + column - gap, top + column - 2 * gap, paperPaint);
                }
            }
        }

        // Drawn last so the body covers the mouth; it is 12% of the height tall and one column
        // wider than the sheet on each side.
        float bodyHeight = height * 0.12f;
        canvas.drawRect(left - column, mouth - bodyHeight / 2, left + paperWidth + column,
                mouth + bodyHeight / 2, machinePaint);
    }
}
