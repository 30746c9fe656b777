// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads.NativeAd). The callers use
// both its plain and its obfuscated member names: a(d) sets the listener, b() loads, c()
// destroys, e()/f() are the icon and cover images, g() the title, h() the body, i() the call to
// action, j() the social context, a(View, List) registers views for clicks.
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

public class NativeAd implements Ad, a_2 {
    private static final String NO_FILL = "No fill";

    private final String placementId;
    private d obfuscatedListener;
    private AdListener adListener;

    /**
     * An image of the ad; a() is its URL.
     */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String a() {
            return url;
        }
    }

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(d listener) {
        this.obfuscatedListener = listener;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Loads the ad: answers "No fill" on the main looper, after this call returns.
     */
    public void b() {
        Log.d("NativeAd", "load: no fill for " + placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (obfuscatedListener != null) {
                    obfuscatedListener.onError(NativeAd.this, new c(NO_FILL));
                }
                if (adListener != null) {
                    adListener.onError(NativeAd.this, new AdError(NO_FILL));
                }
            }
        });
    }

    /**
     * Destroys the ad: its listeners are dropped, so an answer still pending is not delivered.
     */
    public void c() {
        obfuscatedListener = null;
        adListener = null;
    }

    public Image e() {
        return null;
    }

    public Image f() {
        return null;
    }

    public String g() {
        return null;
    }

    public String h() {
        return null;
    }

    public String i() {
        return null;
    }

    public String j() {
        return null;
    }

    public Image getAdIcon() {
        return e();
    }

    public String getAdTitle() {
        return g();
    }

    public String getAdBody() {
        return h();
    }

    public String getAdCallToAction() {
        return i();
    }

    /**
     * Registers the given views: a click on one of them is the ad's click.
     */
    public void a(View view, List<View> clickableViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (obfuscatedListener != null) {
                    obfuscatedListener.onAdClicked(NativeAd.this);
                }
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
        a(view, Collections.singletonList(view));
    }

    public static void a(Image image, ImageView view) {
        downloadAndDisplayImage(image, view);
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null) {
            Glide.with(view.getContext()).load(image.a()).into(view);
        }
    }
}
