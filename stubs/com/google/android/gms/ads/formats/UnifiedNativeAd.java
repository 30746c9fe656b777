// Stand-in for AdMob's unified native ad (com.google.android.gms.ads.formats.UnifiedNativeAd), with
// the members utils.ads.AdHelper reads. The ad network is not rebuilt, so no such ad is ever
// loaded: AdHelper.loadAd answers "no fill".
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();
}
