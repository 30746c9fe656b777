/*
 * Base for chain steps. controller stays null until apply() runs, which AnimTarget calls right
 * before createAnimator, so subclasses may read it only from there.
 */
package com.calmenix.supercooler.ui.animator.step;

import android.animation.Animator;
import android.view.View;

import com.calmenix.supercooler.ui.animator.AnimController;

/**
 * One rule for a chain target. The chain hands each step its controller before the step computes
 * its values, so a step can ask about the final state of its view.
 */
public abstract class AnimStep {
    /**
     * Shared with subclasses; set by apply() and read in createAnimator.
     */
    protected AnimController controller;

    public void apply(AnimController controller) {
        this.controller = controller;
    }

    /**
     * The animator of a step that moves the view. Scale steps answer null: ScaleAnimHelper runs
     * them.
     */
    public Animator createAnimator(View target) {
        return null;
    }
}
