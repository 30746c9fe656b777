// Stand-in for Facebook Audience Network's AdListener under its obfuscated name
// (com.facebook.ads.d); a(ad) is its impression callback. The ad network is not rebuilt: a
// NativeAd load answers onError with "No fill".
package com.facebook.ads;

public interface d {

    void onError(a_2 ad, c adError);

    void onAdLoaded(a_2 ad);

    void onAdClicked(a_2 ad);

    void a(a_2 ad);
}
