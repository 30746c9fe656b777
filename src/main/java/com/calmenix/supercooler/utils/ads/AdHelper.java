/*
 * Gives each screen a native ad path that never shows an ad: loadAd reports a failure to a
 * NativeAdListener on the main thread, inflateAdView builds a card whose child views carry tags,
 * populateAdView finds those tags to set the ad's texts, and getAdUnitId resolves a placement name
 * through string resources.
 */
package com.calmenix.supercooler.utils.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.calmenix.supercooler.utils.Logger;

/**
 * The ad network is not part of this build: loadAd always answers "no fill", so each screen goes
 * on to the next ad in its chain and at last shows its own content.
 */
public class AdHelper {
    /**
     * These tags tie inflateAdView to populateAdView: the card's children are found by tag, not by
     * id, so both methods must use the same strings.
     */
    private static final String TAG_HEADLINE = "ad_headline";
    private static final String TAG_BODY = "ad_body";
    private static final String TAG_ACTION = "ad_call_to_action";

    /**
     * Calls listener.onAdFailed() on the main thread, after this call returns, as a network load
     * would.
     */
    public static void loadAd(Context context, boolean appInstallAds, boolean contentAds,
                              String adUnitId, final NativeAdListener listener) {
        Logger.d("AdHelper", "loadAd: no fill for " + adUnitId);
        // A Handler on the main looper works from any calling thread. The listener is only used
        // when the Runnable runs, so a null listener would throw there, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed();
            }
        });
    }

    /**
     * A card with the ad's headline, body and call-to-action button, for populateAdView to fill.
     */
    public static View inflateAdView(Context context, UnifiedNativeAd ad) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        TextView headline = new TextView(context);
        headline.setTag(TAG_HEADLINE);
        card.addView(headline);
        TextView body = new TextView(context);
        body.setTag(TAG_BODY);
        card.addView(body);
        Button action = new Button(context);
        action.setTag(TAG_ACTION);
        card.addView(action);
        // The card itself carries the ad as its tag, apart from the three child tags that
        // findViewWithTag matches.
        card.setTag(ad);
        return card;
    }

    /**
     * Expects a view from inflateAdView, since findViewWithTag on any other view gives null and
     * the cast line then throws. The button is cast to TextView, which works because Button
     * extends TextView.
     */
    public static void populateAdView(View adView, UnifiedNativeAd ad) {
        ((TextView) adView.findViewWithTag(TAG_HEADLINE)).setText(ad.getHeadline());
        ((TextView) adView.findViewWithTag(TAG_BODY)).setText(ad.getBody());
        ((TextView) adView.findViewWithTag(TAG_ACTION)).setText(ad.getCallToAction());
    }

    /**
     * The ad unit id kept in the string resource named after the placement, or the placement name
     * itself when there is none.
     */
    public static String getAdUnitId(Context context, String placement) {
        // getIdentifier gives 0 when this package has no string resource of that name, so a
        // placement with no matching resource comes back unchanged as its own id.
        int id = context.getResources().getIdentifier(placement, "string", context.getPackageName());
        return id == 0 ? placement : context.getString(id);
    }
}
