/*
 * Opens UnloadActivity for any broadcast it receives, unless the "uninstall_remind" preference is
 * false.
 */
package com.calmenix.supercooler.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmenix.supercooler.utils.SharedPrefs;

/**
 * Opens the uninstall screen after an app is removed, while the uninstall reminder is on.
 */
public class UninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The default is true, so the reminder stays on until the preference is stored as false.
        if (SharedPrefs.getInstance(context).getBoolean("uninstall_remind", true)) {
            Intent unload = new Intent(context, UnloadActivity.class);
            // A receiver's context is not an activity, so the start needs a new task.
            unload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(unload);
        }
    }
}
