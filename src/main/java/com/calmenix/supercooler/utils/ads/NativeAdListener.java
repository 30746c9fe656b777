package com.calmenix.supercooler.utils.ads;

import com.google.android.gms.ads.formats.c;

public interface NativeAdListener {

    void onAdLoaded(c ad);

    void onAdFailed();
}
