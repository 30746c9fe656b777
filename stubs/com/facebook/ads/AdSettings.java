// Stand-in for Facebook Audience Network's AdSettings (com.facebook.ads.AdSettings);
// addTestDevice(hash) adds a test device. The ad network is not rebuilt, so the device is only
// logged.
package com.facebook.ads;

import android.util.Log;

public class AdSettings {

    public static void addTestDevice(String deviceHash) {
        Log.d("AdSettings", "test device: " + deviceHash);
    }
}
