/*
 * Keeps a reference to the chain's target list rather than a copy. each() visits the targets in
 * order. The final-scale queries rebuild a ScaleAnimHelper from scratch on every call, so their
 * answers follow the current steps.
 */
package com.calmenix.supercooler.ui.animator;

import android.view.View;

import com.calmenix.supercooler.ui.animator.step.AnimStep;
import com.calmenix.supercooler.ui.apply.ItemApplier;
import com.calmenix.supercooler.ui.scale.ScaleAnimHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows every target of one chain, so a step can learn the state its view will end in.
 */
public class AnimController {
    private final List<AnimTarget> targets;

    public AnimController(List<AnimTarget> targets) {
        this.targets = targets;
    }

    public void each(ItemApplier applier) {
        for (AnimTarget target : targets) {
            applier.apply(target);
        }
    }

    /**
     * The X scale the view ends at: the value of its scale steps, or its current scale.
     */
    public float finalScaleX(View view) {
        Float scale = scaleOf(view).getScaleX();
        // Null means no scale step sets this axis, so the view keeps the scale it has now.
        return scale != null ? scale : view.getScaleX();
    }

    public float finalScaleY(View view) {
        Float scale = scaleOf(view).getScaleY();
        return scale != null ? scale : view.getScaleY();
    }

    private ScaleAnimHelper scaleOf(View view) {
        List<AnimStep> steps = new ArrayList<>();
        for (AnimTarget target : targets) {
            // A view added as several targets has all its steps merged, in target order.
            if (target.getView() == view) steps.addAll(target.getSteps());
        }
        ScaleAnimHelper helper = new ScaleAnimHelper(steps, view, this);
        helper.computeValues();
        return helper;
    }
}
