/*
 * Offers a two-button rating prompt where only the positive button acts. It clears the preference,
 * notifies subscribers on the default EventBus, then opens the store listing, falling back to the
 * web listing when no app handles the store link.
 */
package com.calmenix.supercooler.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.event.EmptyMarker;
import com.calmenix.supercooler.utils.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for a rating. Rating opens the app's store page, stops the dialog from coming back after a
 * cool ("red_point_twice" = false) and posts EmptyMarker, on which the menu hides its red point.
 */
public class RateUsDialog {
    private final Context context;

    public RateUsDialog(Context context) {
        this.context = context;
    }

    /**
     * Cancel has no listener, so the dialog closes and "red_point_twice" stays as it was.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_us)
                .setMessage(context.getString(R.string.rate_us_message, context.getString(R.string.app_name)))
                .setPositiveButton(R.string.rate_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rate();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The preference and the event come first, so they take effect even if neither store page can
     * be opened.
     */
    private void rate() {
        SharedPrefs.getInstance(context).putBoolean("red_point_twice", false);
        EventBus.getDefault().post(new EmptyMarker());
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because context may not be an activity, and starting an activity from another
        // kind of context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: open the store's web page instead.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // The same intent and flags are reused; only the data changes.
            context.startActivity(intent);
        }
    }
}
