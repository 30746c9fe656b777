/*
 * Holds one view with its steps and a back-reference to its chain, so target() and build() can
 * continue the chain's fluent calls.
 */
package com.calmenix.supercooler.ui.animator;

import android.animation.Animator;
import android.view.View;

import com.calmenix.supercooler.ui.anim.AnimChain;
import com.calmenix.supercooler.ui.animator.step.AnimStep;
import com.calmenix.supercooler.ui.scale.ScaleAnimHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One view of a chain and the steps it animates to.
 */
public class AnimTarget {
    private final AnimChain chain;
    private final View view;
    /**
     * A live list: getSteps() hands it out as is, and AnimController reads it to compute final
     * scales.
     */
    private final List<AnimStep> steps = new ArrayList<>();

    public AnimTarget(AnimChain chain, View view) {
        this.chain = chain;
        this.view = view;
    }

    public AnimTarget with(AnimStep... steps) {
        // Appends, so repeated with() calls add to the earlier steps.
        Collections.addAll(this.steps, steps);
        return this;
    }

    public AnimTarget target(View view) {
        return chain.target(view);
    }

    public AnimChain build() {
        return chain;
    }

    public View getView() {
        return view;
    }

    public List<AnimStep> getSteps() {
        return steps;
    }

    /**
     * Scale animators come first: creating them sets the pivots that the moving steps measure
     * from.
     */
    public List<Animator> createAnimators(AnimController controller) {
        ScaleAnimHelper scaleHelper = new ScaleAnimHelper(steps, view, controller);
        scaleHelper.computeValues();
        List<Animator> animators = scaleHelper.createAnimators();
        for (AnimStep step : steps) {
            // Each step gets the controller just before its animator is made, so controller is set
            // when createAnimator reads it.
            step.apply(controller);
            Animator animator = step.createAnimator(view);
            // Scale steps return null here; scaleHelper already covers them.
            if (animator != null) animators.add(animator);
        }
        return animators;
    }
}
