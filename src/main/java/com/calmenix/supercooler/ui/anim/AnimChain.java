/*
 * Collects AnimTargets in the order they are added. On start() it turns them into one AnimatorSet
 * that runs with a single duration. The controller built at start sees every target, so a step can
 * learn its view's final scale from all steps given for that view.
 */
package com.calmenix.supercooler.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

import com.calmenix.supercooler.ui.animator.AnimController;
import com.calmenix.supercooler.ui.animator.AnimTarget;
import com.calmenix.supercooler.ui.apply.ItemApplier;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates several views at once to the places and sizes their steps describe:
 * target(view).with(steps)...build().duration(ms).start().
 */
public class AnimChain {
    private final List<AnimTarget> targets = new ArrayList<>();
    /**
     * In milliseconds, applied to every animator in the set.
     */
    private long duration = 300;

    public AnimTarget target(View view) {
        AnimTarget target = new AnimTarget(this, view);
        targets.add(target);
        return target;
    }

    public AnimChain duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Measures after the pending layout pass (views just hidden move the others), then plays
     * every target's animators together.
     */
    public void start() {
        // At least one target must be added first; posting to its view delays the work until after
        // the pending layout.
        targets.get(0).getView().post(new Runnable() {
            @Override
            public void run() {
                // A new controller is built on each start, so steps added since are seen by the
                // next start.
                final AnimController controller = new AnimController(targets);
                final List<Animator> animators = new ArrayList<>();
                controller.each(new ItemApplier() {
                    @Override
                    public void apply(AnimTarget animTarget) {
                        animators.addAll(animTarget.createAnimators(controller));
                    }
                });
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animators);
                set.setDuration(duration);
                set.start();
            }
        });
    }
}
