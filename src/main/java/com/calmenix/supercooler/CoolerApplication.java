/*
 * Runs once per process before any other component starts: it starts Firebase, hands the
 * application context to TemperatureUtils, and records the first launch time in SharedPrefs.
 */
package com.calmenix.supercooler;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import com.calmenix.supercooler.utils.SharedPrefs;
import com.calmenix.supercooler.utils.TemperatureUtils;

/**
 * The app's start: remembers when the app was first started and gives TemperatureUtils and
 * remote config the app context.
 */
public class CoolerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        TemperatureUtils.init(this);
        SharedPrefs prefs = SharedPrefs.getInstance(this);
        // A stored 0 counts as never recorded, so only the first run writes the time and later
        // launches keep it.
        if (prefs.getLong("installation_time") == 0) {
            prefs.putLong("installation_time", System.currentTimeMillis());
        }
    }
}
