/*
 * Only the two durations are set here. The fade for removals, the slide for moves, and moves
 * waiting for removals to finish all come from DefaultItemAnimator.
 */
package com.calmenix.supercooler.ui.widget.recycler;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The closing apps' grid animator: a removed icon fades out, then the rest slide into place.
 * Both together take 600 ms, less than the 800 ms between two removals in ShortcutActivity.
 */
public class ProcessItemAnimator extends DefaultItemAnimator {

    public ProcessItemAnimator() {
        setRemoveDuration(300);
        setMoveDuration(300);
    }
}
