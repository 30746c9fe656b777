/*
 * Callback pair through which loadAd reports a loaded ad or a failure.
 */
package com.calmenix.supercooler.utils.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public interface NativeAdListener {

    void onAdLoaded(UnifiedNativeAd ad);

    void onAdFailed();
}
