/*
 * Each instance wraps the SharedPreferences for FILE_NAME in private mode, opened through the
 * application context. Getters return the default when the key is absent. Setters use apply, so
 * the new value can be read back at once while the disk write happens later.
 */
package com.calmenix.supercooler.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings, kept in the preferences file "preference" (ShortcutActivity also reads that
 * file directly).
 */
public class SharedPrefs {
    private static final String FILE_NAME = "preference";
    private final SharedPreferences prefs;

    private SharedPrefs(Context context) {
        // The application context is used so that an instance never holds on to an Activity.
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A view of the app's preferences file; the system keeps one copy of the file per app.
     */
    public static SharedPrefs getInstance(Context context) {
        return new SharedPrefs(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * An absent key gives 0.
     */
    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Returns a copy: the caller may change it, which the set SharedPreferences hands out must not be.
     */
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Set<String> values = prefs.getStringSet(key, defValues);
        // If the key is absent and the default is null, null is returned, not an empty set.
        return values == null ? null : new HashSet<String>(values);
    }

    public void putStringSet(String key, Set<String> values) {
        // A copy is stored, so later changes to the caller's set do not change what is kept. A
        // null set throws NullPointerException from the HashSet constructor.
        prefs.edit().putStringSet(key, new HashSet<String>(values)).apply();
    }
}
