// Stand-in for Facebook Audience Network's AdSettings under its obfuscated name
// (com.facebook.ads.e); a(hash) adds a test device. The ad network is not rebuilt, so the
// device is only logged.
package com.facebook.ads;

import android.util.Log;

public class e {

    public static void a(String deviceHash) {
        Log.d("AdSettings", "test device: " + deviceHash);
    }
}
