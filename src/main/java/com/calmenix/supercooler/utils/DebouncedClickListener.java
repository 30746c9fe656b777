/*
 * Each instance keeps its own last-click time, so one listener shared by several views debounces
 * clicks across all of them.
 */
package com.calmenix.supercooler.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to onClicked, ignoring any click that follows the last one within
 * MIN_INTERVAL ms.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // 0 means there has been no click yet. elapsedRealtime counts from boot, so changes to the
        // wall clock do not affect it. A click 300 ms after the last accepted one is dropped and
        // does not restart the interval.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onClicked(v);
    }

    protected abstract void onClicked(View v);
}
