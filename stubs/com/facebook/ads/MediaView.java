// Stand-in for Facebook Audience Network's MediaView (com.facebook.ads.MediaView): the view that
// shows a native ad's media. Layouts may hold it. The ad network is not rebuilt.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the ad's cover image (this stand-in plays no video).
     */
    public void setNativeAd(NativeAd nativeAd) {
        removeAllViews();
        ImageView cover = new ImageView(getContext());
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // getAdCoverImage always gives null here, so the ImageView stays empty.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), cover);
    }
}
