/*
 * setNumberString parses the text as a BigDecimal and runs a ValueAnimator from 0 to 1 over the
 * current duration. Each update sets the text to target × fraction, cut down to the target's
 * number of decimals and printed with toPlainString, so the text never uses exponent form. A new
 * call cancels the running count and starts again from 0.
 */
package com.calmenix.supercooler.ui.widget.textcounter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Counts up from 0 to the number given to setNumberString, keeping its decimals, over the set
 * duration.
 */
public class NumberAnimTextView extends TextView {
    /**
     * Read when setNumberString runs, so a change applies to the next count, not to one already in
     * progress.
     */
    private long duration = 1000;
    private ValueAnimator countAnimator;

    public NumberAnimTextView(Context context) {
        super(context);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setNumberString(String number) {
        // Parsed before anything else, so text that is not a number throws NumberFormatException
        // and leaves any running count untouched.
        final BigDecimal target = new BigDecimal(number);
        if (countAnimator != null) {
            countAnimator.cancel();
        }
        countAnimator = ValueAnimator.ofFloat(0f, 1f);
        countAnimator.setDuration(duration);
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // new BigDecimal(double) keeps the full binary value of the fraction, and setScale
                // with DOWN then truncates it. For example, target 12.5 at fraction 0.5 shows 6.2.
                BigDecimal value = target.multiply(new BigDecimal(animation.getAnimatedFraction()));
                setText(value.setScale(target.scale(), RoundingMode.DOWN).toPlainString());
            }
        });
        countAnimator.start();
    }
}
