/*
 * Shows the result screen after a cooling run: a snow animation plays, then the result layout
 * appears and, for a fresh or resumed cooling, a per-second countdown runs down to a final snow
 * rotation and temperature update. The intent extra animAction picks the variant, and a timestamp
 * in shared preferences lets a later visit resume the countdown. In parallel a native ad is
 * requested as a chain: AdMob first, a Facebook ad if that fails, then the duAd loader if Facebook
 * reports an error. The adLoaded flag lets at most one of the Facebook and duAd results fill the
 * shared ad views, and onDestroy sets it so late callbacks do nothing.
 */
package com.calmenix.supercooler.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.duapps.ad.c_2;
import com.duapps.ad.f;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.base.BaseActivity;
import com.calmenix.supercooler.ui.anim.CoolResultLayout;
import com.calmenix.supercooler.ui.anim.SnowAnimLayout;
import com.calmenix.supercooler.ui.widget.FlickerButton;
import com.calmenix.supercooler.utils.AnalyticsTracker;
import com.calmenix.supercooler.utils.Logger;
import com.calmenix.supercooler.utils.SharedPrefs;
import com.calmenix.supercooler.utils.ads.AdHelper;
import com.calmenix.supercooler.utils.ads.NativeAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CoolResultActivity extends BaseActivity {
    private CoolResultLayout coolResultLayout;
    private SnowAnimLayout snowAnimLayout;
    /**
     * Seconds left in the countdown; starts at 25 and is recomputed from the stored start time
     * when animAction is 99.
     */
    private long countdownSeconds = 25;
    private NativeAd fbNativeAd;
    private ImageView fbAdIcon;
    private TextView fbAdTitle;
    private MediaView fbAdMedia;
    private TextView fbAdSocialContext;
    private TextView fbAdBody;
    private ImageView fbAdImage;
    /**
     * Latch checked by loadDuAd and by both the Facebook and duAd bind paths; cleared in onCreate
     * and set by the first of those binds or by onDestroy.
     */
    private boolean adLoaded;
    private int animDelay = 800;
    /**
     * Created as a field initializer, so it uses the looper of the thread that constructs the
     * activity.
     */
    private CountdownHandler countdownHandler = new CountdownHandler(this);
    View adView;
    @BindView(R.id.native_ad_unit)
    PercentRelativeLayout mAdFbLayout;
    @BindString(R.string.cool_result_ad_action)
    String mAbcAdAction;
    @BindView(R.id.native_ad_call_to_action)
    FlickerButton mAdInstallTv;
    @BindView(R.id.ad_layout)
    LinearLayout mAdLayout;
    @BindView(R.id.result_introduction)
    CardView mResultIntroduction;
    @BindView(R.id.lv_down_snow)
    ImageView mDownSnowIv;
    @BindView(R.id.tv_rest_des)
    TextView mDesRestTx;
    @BindView(R.id.cool_result_relative)
    RelativeLayout mCoolResultRelative;

    private TextView coolDownText;
    private f duAd;

    /**
     * Holds the activity weakly and drops each message once that reference has been cleared.
     */
    private class CountdownHandler extends Handler {
        private WeakReference<Context> activityRef;

        public CountdownHandler(Context context) {
            activityRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            CoolResultActivity activity = (CoolResultActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            // what 2 is one countdown tick; what 1 starts the duAd load.
            switch (msg.what) {
                case 1:
                    activity.loadDuAd();
                    break;
                case 2:
                    // Each tick shows the value and then decrements it. From 25 it shows "25 s"
                    // down to "1 s"; after "1 s" the value reaches 0, so no tick is posted and
                    // cooling finishes. A value already at or below 0 is shown once and finishes
                    // at once.
                    coolResultLayout.setSecond(String.valueOf(countdownSeconds) + " s");
                    countdownSeconds--;
                    if (countdownSeconds > 0) {
                        countdownHandler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        // Finish cooling
                        coolResultLayout.playSnowRotate();
                        coolResultLayout.updateTemperature();
                    }
                    break;
            }
        }
    }

    /**
     * Returns at once when adLoaded is set, so it neither replaces a bound ad nor runs after
     * onDestroy.
     */
    private void loadDuAd() {
        if (!adLoaded) {
            duAd = new f(this, 150873);
            if (duAd != null) {
                duAd.a(duAdListener);
                duAd.f();
            }
        }
    }

    /**
     * action is the animAction value; only 0 and 99 start the countdown when the animation ends.
     */
    private void startSnowAnimation(final int action) {
        AnimatorSet snowAnimSet = snowAnimLayout.getSnowAnimSet();
        // With no animator set, nothing plays and this method never makes the result layout
        // visible.
        if (snowAnimSet != null) {
            snowAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The hardware layer is on only while the set runs and is turned off before
                    // the result layout is shown.
                    snowAnimLayout.enableHardwareLayer();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    snowAnimLayout.disableHardwareLayer();
                    coolResultLayout.setVisibility(View.VISIBLE);
                    coolResultLayout.showResult(action);
                    if (action == 0) {
                        // Stores the start of a new cooling so a later visit with animAction 99
                        // can work out the seconds left.
                        SharedPrefs.getInstance(getApplicationContext()).putLong("cool_start", System.currentTimeMillis());
                        // The "60" text shows only until the queued tick runs on the same looper
                        // and replaces it with the countdown value.
                        coolResultLayout.setSecond(String.valueOf(60));
                        countdownHandler.sendEmptyMessage(2);
                    }
                    if (action == 99) {
                        coolResultLayout.setSecond(String.valueOf(60));
                        countdownHandler.sendEmptyMessage(2);
                    }
                }
            });
            snowAnimSet.start();
        }
    }

    private void handleAnimAction() {
        // Defaults to 0 when the extra is absent; any value other than 0, 97, 98 or 99 starts no
        // animation.
        int animAction = getIntent().getIntExtra("animAction", 0);
        switch (animAction) {
            case 0:
                startSnowAnimation(0);
                break;
            case 97:
                coolDownText.setText(R.string.no_process_optimized_result_msg);
                startSnowAnimation(97);
                break;
            case 98:
                mDownSnowIv.setVisibility(View.GONE);
                startSnowAnimation(98);
                break;
            case 99:
                long coolStart = SharedPrefs.getInstance(this).getLong("cool_start", 0L);
                // Example: if cooling started 10 s ago, 25 - 10 = 15 seconds remain. After 25 s or
                // more, or with no stored start (default 0), the result is 0 or below and the
                // first tick ends the countdown.
                countdownSeconds = 25 - ((System.currentTimeMillis() - coolStart) / 1000);
                startSnowAnimation(99);
                break;
        }
    }

    c_2 duAdListener = new c_2() {
        @Override
        public void a(final f ad) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check and the set of adLoaded happen on the UI thread, like the Facebook
                    // path. adLoaded is set before binding, so a bind that throws still blocks
                    // later ads, and the exception is discarded.
                    if (!adLoaded) {
                        adLoaded = true;
                        try {
                            bindDuAd(ad);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

        @Override
        public void a(f ad, com.duapps.ad.a_2 error) {
            Log.d("CoolResultActivity", "onError : " + error.b());
        }

        @Override
        public void b(f ad) {
            Log.d("CoolResultActivity", "onClick : click ad");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cool_result);
        AnalyticsTracker.trackScreen("cool_screen_visit");

        // Cleared before any ad request starts, since every bind path and loadDuAd test it.
        adLoaded = false;
        snowAnimLayout = (SnowAnimLayout) findViewById(R.id.layout_snow_anim);
        coolResultLayout = (CoolResultLayout) findViewById(R.id.cool_down_result);
        // Looked up inside the snow layout; it must be set before handleAnimAction, which writes
        // to it for action 97.
        coolDownText = (TextView) snowAnimLayout.findViewById(R.id.tv_cool_down);

        fbAdImage = (ImageView) findViewById(R.id.native_ad_imges);
        fbAdIcon = (ImageView) findViewById(R.id.native_ad_icon);
        fbAdTitle = (TextView) findViewById(R.id.native_ad_title);
        fbAdMedia = (MediaView) findViewById(R.id.native_ad_media);
        fbAdSocialContext = (TextView) findViewById(R.id.native_ad_social_context);
        fbAdBody = (TextView) findViewById(R.id.native_ad_body);
        MainTitle mainTitle = (MainTitle) coolResultLayout.findViewById(R.id.main_title);
        mainTitle.setLeftButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts the animation first and the ad chain second; the two then proceed independently.
        handleAnimAction();
        loadAdmobAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Preference key for a counter that defaults to 12: a Facebook load raises it by one and a
     * duAd bind lowers it by one, each only while the stored value is at most 21.
     */
    private String succeedTimesKey = "succeed_times";

    private void bindDuAd(f ad) {
        mAdFbLayout.setVisibility(View.VISIBLE);
        mResultIntroduction.setVisibility(View.GONE);
        // The media view is hidden and the plain image view is shown in its place, because this
        // path loads the cover image with Glide.
        fbAdMedia.setVisibility(View.GONE);
        fbAdTitle.setText(ad.h());
        fbAdImage.setVisibility(View.VISIBLE);
        fbAdBody.setText(ad.i());
        mAdInstallTv.setText(ad.m());
        // Add clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(fbAdTitle);
        clickableViews.add(mAdInstallTv);
        clickableViews.add(fbAdImage);
        duAd.a(mAdFbLayout, clickableViews);

        Glide.with(getApplicationContext()).load(ad.k()).into(fbAdImage);
        Glide.with(getApplicationContext()).load(ad.j()).into(fbAdIcon);
        // Example: a stored 12, or the default when none is stored, becomes 11; values above 21
        // are left unchanged.
        int succeedTimes = SharedPrefs.getInstance(this).getInt(succeedTimesKey, 12);
        if (succeedTimes <= 21) {
            --succeedTimes;
            SharedPrefs.getInstance(this).putInt(succeedTimesKey, succeedTimes);
        }
    }


    private void loadAdmobAd() {
        // If this fails, loadFacebookAd runs, which on error falls back to loadDuAd, so each
        // source is tried only after the one before it fails.
        AdHelper.loadAd(this, true, true, "ca-app-pub-0000000000000000/0000000000", new NativeAdListener() {
            @Override
            public void onAdLoaded(UnifiedNativeAd ad) {
                Log.d("CoolResultActivity", "onNativeAdLoaded: load admob advance ad");
                adView = AdHelper.inflateAdView(CoolResultActivity.this, ad);
                AdHelper.populateAdView(adView, ad);
                mResultIntroduction.setVisibility(View.GONE);
                // Index 0 puts the AdMob view ahead of the other children of mAdLayout.
                mAdLayout.addView(adView,0);
            }
            @Override
            public void onAdFailed() {
                loadFacebookAd();
            }
        });
    }

    private void loadFacebookAd() {
        // The Facebook placement id comes from AdHelper under the key ad_cooler_result.
        fbNativeAd = new NativeAd(getApplicationContext(), AdHelper.getAdUnitId(getApplicationContext(),"ad_cooler_result"));
        fbNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("CoolResultActivity", "onAdLoaded: ");
                // Skipped once an ad is bound or the activity is destroyed, since adLoaded is set
                // in both cases.
                if (!adLoaded) {
                    adLoaded = true;
                    mAdFbLayout.setVisibility(View.VISIBLE);
                    mResultIntroduction.setVisibility(View.GONE);
                    // Setting the Text
                    fbAdTitle.setText(fbNativeAd.getAdTitle());
                    fbAdSocialContext.setText(fbNativeAd.getAdSocialContext());
                    fbAdBody.setText(fbNativeAd.getAdBody());
                    mAdInstallTv.setText(fbNativeAd.getAdCallToAction());

                    // Downloading and setting the ad icon.
                    NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), fbAdIcon);

                    // Download and setting the cover image.
                    fbAdMedia.setNativeAd(fbNativeAd);
                    // Add adChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(CoolResultActivity.this, fbNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Add clickable views
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(fbAdTitle);
                    clickableViews.add(mAdInstallTv);
                    clickableViews.add(fbAdMedia);
                    // Makes the title, the action button and the media view report clicks for this
                    // ad inside mAdFbLayout.
                    fbNativeAd.registerViewForInteraction(mAdFbLayout, clickableViews);

                    int succeedTimes = SharedPrefs.getInstance(CoolResultActivity.this).getInt(succeedTimesKey, 12);
                    // Example: from 21 a load stores 22, and after that neither this branch nor
                    // the one in bindDuAd changes the value again.
                    if (succeedTimes <= 21) {
                        ++succeedTimes;
                        SharedPrefs.getInstance(CoolResultActivity.this).putInt(succeedTimesKey, succeedTimes);
                    }
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.e("CoolResultActivity", "onError: " + adError.getErrorMessage());
                // On a Facebook error the duAd loader is tried next.
                loadDuAd();
            }
        });
        AdSettings.addTestDevice("4c902811856922912d2bac4e91b60429");
        fbNativeAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Set first so ad callbacks that arrive after destruction skip binding onto views that are
        // being torn down.
        adLoaded = true;
        if (countdownHandler != null) {
            // A null token removes every pending message, which stops the countdown and any queued
            // duAd load.
            countdownHandler.removeCallbacksAndMessages(null);
        }
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        if (coolResultLayout != null) {
            coolResultLayout.cancelAnimations();
        }
        if (mAdInstallTv != null) {
            mAdInstallTv.stopFlicker();
        }
        if (snowAnimLayout != null) {
            snowAnimLayout.cancelAnimation();
        }
        super.onDestroy();
    }

}
