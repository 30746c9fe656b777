/*
 * Base for scale steps. It holds optional gravities, which ScaleAnimHelper turns into pivots, and
 * two flags that subclasses read in their compute methods; the chainable scaled() and uniform()
 * set those flags.
 */
package com.calmenix.supercooler.ui.scale;

import android.view.View;

import com.calmenix.supercooler.ui.animator.step.AnimStep;
import com.calmenix.supercooler.ui.animator.step.util.DensityUtil;

public abstract class ScaleItem extends AnimStep {
    private Integer horizontalGravity;
    private Integer verticalGravity;
    protected boolean dpPending = false;
    protected boolean secondaryEnabled = false;

    /**
     * A null gravity leaves its field null, which makes ScaleAnimHelper keep its pivot on that
     * axis.
     */
    public ScaleItem(Integer horizontalGravity, Integer verticalGravity) {
        if (null != horizontalGravity)
            this.horizontalGravity = horizontalGravity;
        if (null != verticalGravity)
            this.verticalGravity = verticalGravity;
    }

    /**
     * Clears dpPending, so a value is converted at most once per scaled() call.
     */
    protected int toPixels(float raw, View target) {
        int pixels = (int) DensityUtil.dpToPx(target.getContext(), raw);
        dpPending = false;
        return pixels;
    }

    public abstract Float computeScale(View target);

    public abstract Float computeSecondaryScale(View target);

    public Integer getHorizontalGravity() {
        return horizontalGravity;
    }

    public Integer getVerticalGravity() {
        return verticalGravity;
    }

    public ScaleItem scaled() {
        dpPending = true;
        return this;
    }

    public ScaleItem uniform() {
        secondaryEnabled = true;
        return this;
    }

}
