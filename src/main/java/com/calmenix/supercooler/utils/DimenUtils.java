/*
 * Converts dp to whole pixels through DensityUtil, adding 0.5 before the int cast so that positive
 * values round to the nearest pixel; 10.6 px becomes 11.
 */
package com.calmenix.supercooler.utils;

import android.content.Context;

import com.calmenix.supercooler.ui.animator.step.util.DensityUtil;

public class DimenUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (DensityUtil.dpToPx(context, dp) + 0.5f);
    }
}
