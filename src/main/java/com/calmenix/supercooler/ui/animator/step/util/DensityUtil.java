/*
 * Converts dp to pixels using the screen density; for example, 10dp at density 2 is 20px.
 */
package com.calmenix.supercooler.ui.animator.step.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
