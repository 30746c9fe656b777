/*
 * Scale step toward a fixed size: 100 px on a 200 px wide view gives 0.5.
 */
package com.calmenix.supercooler.ui.scale;

import android.view.View;

public class DpScaleItem extends ScaleItem {
    private int dpValue;

    public DpScaleItem(int dpValue, Integer horizontalGravity, Integer verticalGravity) {
        super(horizontalGravity, verticalGravity);
        this.dpValue = dpValue;
    }

    @Override
    public Float computeScale(View target) {
        // After scaled(), the value is converted from dp once; toPixels clears the flag, so later
        // calls reuse the pixels.
        if (dpPending) dpValue = toPixels(dpValue, target);
        int width = target.getWidth();
        return (dpValue == 0 || width == 0) ? 0f : 1.f * dpValue / width;
    }

    @Override
    public Float computeSecondaryScale(View target) {
        return secondaryEnabled ? computeScale(target) : null;
    }
}
