// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads.NativeAd), with the members
// its callers use.
// The ad network is not rebuilt: a load always answers "No fill" through the listener's onError,
// posted on the main looper, so the caller's ad chain goes on to its next ad or its own content.
// An ad that never filled has no content, so its text and image getters give null.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private static final String NO_FILL = "No fill";

    private final String placementId;
    private AdListener adListener;

    /**
     * An image of the ad; getUrl() is its URL.
     */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Loads the ad: answers "No fill" on the main looper, after this call returns.
     */
    public void loadAd() {
        Log.d("NativeAd", "load: no fill for " + placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, new AdError(NO_FILL));
                }
            }
        });
    }

    /**
     * Destroys the ad: its listener is dropped, so an answer still pending is not delivered.
     */
    public void destroy() {
        adListener = null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    /**
     * Registers the given views: a click on one of them is the ad's click.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // Only clicks are wired here, and onLoggingImpression is never called, whereas the real ad
        // reports an impression once its view is shown.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(click);
        }
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null) {
            Glide.with(view.getContext()).load(image.getUrl()).into(view);
        }
    }
}
