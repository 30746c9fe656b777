// Stand-in for Facebook Audience Network's AdChoicesView (com.facebook.ads.AdChoicesView): the
// AdChoices icon shown beside an ad. The ad network is not rebuilt, so no ad ever fills one.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdChoicesView extends RelativeLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        // The ad and expandable are ignored, so this view stays empty, while the real
        // AdChoicesView shows the AdChoices icon.
        super(context);
    }
}
