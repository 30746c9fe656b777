/*
 * Adds a finish signal to the default animations. Any remove in a pass sets a flag, and once that
 * pass has started its animations, the listener hears once when they have all stopped.
 */
package com.calmenix.supercooler.ui.animator;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * The clean list's item animator. Once the rows of a removal (the clean clearing the list) have
 * all animated out, it tells the listener that the clean is finished.
 */
public class RecyclerAnimator extends DefaultItemAnimator {
    private final StepListener listener;
    private boolean removing;

    public RecyclerAnimator(StepListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // A single removal is enough to mark the pass.
        removing = true;
        return super.animateRemove(holder);
    }

    @Override
    public void runPendingAnimations() {
        // Starts the queued animations first, so the wait below covers them.
        super.runPendingAnimations();
        if (removing) {
            // Cleared first so later passes without removals do not report again.
            removing = false;
            // Called once, when no animation is left running.
            isRunning(new ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                    listener.onCleanFinished();
                }
            });
        }
    }

    public interface StepListener {
        void onCleanFinished();
    }
}
