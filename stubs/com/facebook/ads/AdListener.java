// Stand-in for Facebook Audience Network's AdListener (com.facebook.ads.AdListener). The ad
// network is not rebuilt: a NativeAd load answers onError with "No fill".
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
