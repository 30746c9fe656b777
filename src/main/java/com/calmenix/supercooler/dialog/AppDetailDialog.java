/*
 * Each show() builds a new alert from the AppInfo fields as they are at that moment, so later
 * changes to info appear only on the next show().
 */
package com.calmenix.supercooler.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.model.AppInfo;
import com.calmenix.supercooler.utils.TemperatureUtils;

/**
 * Shows a clean-list app: its icon, name, package, and its risk level and score.
 */
public class AppDetailDialog {
    private final Context context;
    private final AppInfo info;

    public AppDetailDialog(Context context, AppInfo info) {
        this.context = context;
        this.info = info;
    }

    public void show() {
        // The three values fill the string resource's placeholders in this order: package, risk
        // level, score.
        String message = context.getString(R.string.app_detail_message, info.packageName, info.riskLevel, info.score);
        // A null OK listener just closes the dialog.
        new AlertDialog.Builder(context)
                .setIcon(TemperatureUtils.getAppIcon(info.packageName))
                .setTitle(info.title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
