/*
 * Turns a list of animation steps into scale animators for one view. computeValues must run first:
 * it walks the list, lets each ScaleItem apply the controller, and keeps the last non-null X
 * scale, Y scale and pivots it finds. createAnimators then applies the pivots to the view and
 * returns up to two animators that scale from the view's current values to those targets.
 */
package com.calmenix.supercooler.ui.scale;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.View;

import com.calmenix.supercooler.ui.animator.AnimController;
import com.calmenix.supercooler.ui.animator.step.AnimStep;

import java.util.ArrayList;
import java.util.List;

public class ScaleAnimHelper {
    private final List<AnimStep> items;
    private final View targetView;
    private final AnimController controller;

    /**
     * Null means no step gave a value, and createAnimators then makes no animator for that axis.
     */
    private Float scaleX = null;
    private Float scaleY = null;

    private Float pivotX = null;
    private Float pivotY = null;

    public ScaleAnimHelper(List<AnimStep> items, View targetView, AnimController controller) {
        this.items = items;
        this.targetView = targetView;
        this.controller = controller;
    }

    public void computeValues() {
        for (AnimStep step : items) {
            // Non-scale steps are skipped, so they add nothing to this helper.
            if (!(step instanceof ScaleItem)) continue;
            ScaleItem item = (ScaleItem) step;
            item.apply(controller);

            Float resultX = item.computeScale(targetView);
            // Later items override earlier ones, so the last non-null value wins.
            if (resultX != null) scaleX = resultX;

            Float resultY = item.computeSecondaryScale(targetView);
            if (resultY != null) scaleY = resultY;

            // 解析重心 → 设置 PivotX
            Integer hGravity = item.getHorizontalGravity();
            if (hGravity != null) {
                // Only these exact constants match. Combined flags such as LEFT|CENTER_VERTICAL
                // match no case and leave pivotX unchanged. Pivots are in the view's own
                // coordinates, as setPivotX takes them.
                switch (hGravity) {
                    case Gravity.LEFT:
                        pivotX = 0f;
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                    case Gravity.CENTER:
                        // Midpoint of the view's width. For example, width 50 gives 25.
                        pivotX = targetView.getWidth() / 2f;
                        break;
                    case Gravity.RIGHT:
                        pivotX = (float) targetView.getWidth();
                        break;
                }
            }

            // 解析重心 → 设置 PivotY
            Integer vGravity = item.getVerticalGravity();
            if (vGravity != null) {
                switch (vGravity) {
                    case Gravity.TOP:
                        pivotY = 0f;
                        break;
                    case Gravity.CENTER_VERTICAL:
                    case Gravity.CENTER:
                        // Pivots are read from the view's current size, so a view not yet laid out
                        // gives 0.
                        pivotY = targetView.getHeight() / 2f;
                        break;
                    case Gravity.BOTTOM:
                        pivotY = (float) targetView.getHeight();
                        break;
                }
            }
        }
    }

    public Float getScaleX() {
        return scaleX;
    }

    public Float getScaleY() {
        return scaleY;
    }

    /**
     * Returns an empty list if computeValues found nothing. Each animator has only an end value,
     * so it starts from the view's scale at start time.
     */
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        if (targetView != null) {
            if (pivotX != null) {
                targetView.setPivotX(pivotX);
            }
            if (pivotY != null) {
                targetView.setPivotY(pivotY);
            }
        }
        if (scaleX != null) {
            animators.add(ObjectAnimator.ofFloat(targetView, View.SCALE_X, scaleX));
        }
        if (scaleY != null) {
            animators.add(ObjectAnimator.ofFloat(targetView, View.SCALE_Y, scaleY));
        }
        return animators;
    }

}
