// Stand-in for AdMob's unified native ad under its obfuscated name
// (com.google.android.gms.ads.formats.c), with the members utils.ads.AdHelper reads. The ad
// network is not rebuilt, so no such ad is ever loaded: AdHelper.loadAd answers "no fill".
package com.google.android.gms.ads.formats;

public abstract class c {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();
}
