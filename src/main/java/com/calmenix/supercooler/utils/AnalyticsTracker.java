/*
 * Each method joins its arguments with " / " after an "event: " or "screen: " prefix and passes
 * the line to Logger.log under the AnalyticsTracker tag, which writes it at debug level.
 */
package com.calmenix.supercooler.utils;

/**
 * The analytics service is not part of this build: every event and screen visit is written to the
 * log instead.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    public static void logEvent(String name) {
        Logger.log(TAG, "event: " + name);
    }

    public static void trackEvent(String category, String action) {
        Logger.log(TAG, "event: " + category + " / " + action);
    }

    /**
     * For example, ("cpu", "cool", "done") logs "event: cpu / cool / done".
     */
    public static void trackLabeledEvent(String category, String action, String label) {
        Logger.log(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public static void trackScreen(String name) {
        Logger.log(TAG, "screen: " + name);
    }
}
