/*
 * Factories for the steps AnimChain targets use. Offset computes its translation when the chain
 * starts, from the view's laid-out position and the scale the controller says it will end at.
 */
package com.calmenix.supercooler.ui.anim.rules;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.calmenix.supercooler.ui.animator.step.AnimStep;
import com.calmenix.supercooler.ui.animator.step.util.DensityUtil;
import com.calmenix.supercooler.ui.scale.DpScaleItem;
import com.calmenix.supercooler.ui.scale.ScaleItem;

/**
 * The steps an AnimChain target can take.
 */
public class AnimRules {

    /** Moves the view's left edge to offset dp from its parent's left. */
    public static Offset horizontal() {
        return new Offset(true);
    }

    /** Moves the view's top edge to offset dp from its parent's top. */
    public static Offset vertical() {
        return new Offset(false);
    }

    /** Scales the view to the given width, in pixels until scaled() marks it as dp. */
    public static ScaleItem size(int size) {
        return new DpScaleItem(size, null, null);
    }

    public static class Offset extends AnimStep {
        private final boolean horizontal;
        /**
         * In dp; it stays 0 unless set, which puts the edge on the parent's edge.
         */
        private float offset;

        /**
         * Package-private, so Offsets come only from horizontal() and vertical().
         */
        Offset(boolean horizontal) {
            this.horizontal = horizontal;
        }

        public Offset offset(float offset) {
            this.offset = offset;
            return this;
        }

        /**
         * Puts the edge of the view as drawn at its final scale, which shrinks it toward its
         * pivot, on the offset.
         */
        @Override
        public Animator createAnimator(View target) {
            float edge = DensityUtil.dpToPx(target.getContext(), offset);
            if (horizontal) {
                float scale = controller.finalScaleX(target);
                // Example: left 100, pivotX 50, final scale 0.5, and offset 20dp at density 2 give
                // edge 40 and translation 40 - 100 - 25 = -85. The scaled view is drawn from 125,
                // and -85 moves it to 40.
                float translation = edge - target.getLeft() - target.getPivotX() * (1 - scale);
                return ObjectAnimator.ofFloat(target, View.TRANSLATION_X, translation);
            }
            // The same calculation along Y, using top and pivotY.
            float scale = controller.finalScaleY(target);
            float translation = edge - target.getTop() - target.getPivotY() * (1 - scale);
            return ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, translation);
        }
    }
}
