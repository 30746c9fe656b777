// Stand-in for Facebook Audience Network's AdChoicesView under its obfuscated name
// (com.facebook.ads.b_2). The ad network is not rebuilt, so no ad ever fills one.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class b_2 extends RelativeLayout {

    public b_2(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
