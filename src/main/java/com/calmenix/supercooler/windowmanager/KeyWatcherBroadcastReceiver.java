/*
 * Registers itself for ACTION_CLOSE_SYSTEM_DIALOGS. When the reason extra shows the home or
 * recent-apps key, it sets SettingAbService.paused and removes the OverlayWindowHelper window if
 * that window is up.
 */
package com.calmenix.supercooler.windowmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calmenix.supercooler.service.SettingAbService;

/**
 * Watches the home and recent-apps keys during the force clean. Leaving that way pauses the
 * clean (CleanActivity.onCleanStep stops while SettingAbService.paused is set) and takes the
 * overlay away.
 */
public class KeyWatcherBroadcastReceiver extends BroadcastReceiver {
    /**
     * Makes register and unregister idempotent. unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered, so each method checks this flag first.
     */
    private boolean registered;

    public void register(Context context) {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other reason, or none at all, leaves both the pause flag and the overlay unchanged.
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            SettingAbService.paused = true;
            OverlayWindowHelper overlay = OverlayWindowHelper.getInstance();
            if (overlay.isShowing()) {
                overlay.hide();
            }
        }
    }
}
