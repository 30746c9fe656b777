// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): a
// small replacement of the config server. fetch reads key=value lines (java.util.Properties)
// from the local file whose path the app's setting "remote_config_source" (SharedPreferences
// "preference") names, and fails when there is none or it can't be read. activateFetched makes
// the fetched values current; getLong gives 0 for a key that was never activated.
// The app context comes from FirebaseApp, which the app initializes at its start.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private FirebaseRemoteConfigSettings configSettings =
            new FirebaseRemoteConfigSettings.Builder().build();
    private Properties fetched;
    private Properties active = new Properties();
    private long lastFetchTime;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        // One per application, as FirebaseApp.
        if (instance == null || instance.context != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /**
     * Here the settings are only kept for getInfo and developer mode changes nothing, whereas the
     * real client stops throttling fetches in developer mode.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.configSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Reads the source again unless the last successful fetch is younger than
     * cacheExpirationSeconds; then the values already fetched stand and the task succeeds.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        // lastFetchTime is held only in memory, so a new process always reads the source again;
        // the real client keeps its fetched values across restarts.
        if (lastFetchTime != 0 && now - lastFetchTime < cacheExpirationSeconds * 1000) {
            return new Task<Void>(null);
        }
        try {
            fetched = readSource();
            lastFetchTime = now;
            return new Task<Void>(null);
        } catch (IOException e) {
            Log.w(TAG, "fetch failed: " + e);
            return new Task<Void>(e);
        }
    }

    /**
     * Makes the fetched values current. False when nothing new was fetched since the last call.
     */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public long getLong(String key) {
        String value = active.getProperty(key);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Properties readSource() throws IOException {
        String path = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getString("remote_config_source", null);
        if (path == null || path.isEmpty()) {
            throw new FileNotFoundException("no remote_config_source set");
        }
        Properties values = new Properties();
        InputStream in = new FileInputStream(path);
        try {
            values.load(in);
        } finally {
            in.close();
        }
        return values;
    }
}
