/*
 * Runs a battery "scan" screen. A two-phase progress animation cycles through status strings. The
 * seek bar then fades out, a battery-and-ring animation plays, and a result card slides in, while
 * live battery details from the battery broadcast fill the info panel. In parallel an ad cascade
 * runs: loadCoverAd goes first, its failure leads to loadNativeAd, and that one's error leads to
 * loadFullScreenAd. The adShown flag stops the native and full-screen paths from both filling the
 * shared ad views, and the resultAnimDone/nativeAdLoaded pair lets whichever finishes later, the
 * card animation or the native ad load, register the ad views for clicks.
 */
package com.calmenix.supercooler.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.duapps.ad.c_2;
import com.duapps.ad.f;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.crash.FirebaseCrash;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.base.BaseActivity;
import com.calmenix.supercooler.ui.anim.AnimChain;
import com.calmenix.supercooler.ui.anim.rules.AnimRules;
import com.calmenix.supercooler.ui.widget.CircleSeekBar;
import com.calmenix.supercooler.ui.widget.textcounter.NumberAnimTextView;
import com.calmenix.supercooler.utils.SharedPrefs;
import com.calmenix.supercooler.utils.ads.AdHelper;
import com.calmenix.supercooler.utils.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BatteryActivity extends BaseActivity {
    /**
     * Cover and icon URLs taken from the loaded native ad; each is handed to Glide only when it is
     * non-empty.
     */
    private String coverImageUrl;
    private String adIconUrl;
    /**
     * Native ad created in loadNativeAd; showResultCard reads it too, but only once nativeAdLoaded
     * is true, which is set after this field is assigned.
     */
    NativeAd nativeAd;
    @BindView(R.id.battery_content)
    RelativeLayout mBatteryContent;
    @BindView(R.id.full_ad)
    RelativeLayout mFullAd;
    @BindView(R.id.battery_tv)
    TextView mBatteryTv;
    @BindView(R.id.battery_optimize)
    TextView mBatteryOptimize;
    @BindView(R.id.battery_seekbar)
    CircleSeekBar mSeekBar;
    @BindView(R.id.battery_result_rl)
    RelativeLayout mBatteryResult;
    @BindView(R.id.title)
    MainTitle mMainTitle;
    @BindView(R.id.ad_title)
    TextView mAdTitleTv;
    @BindView(R.id.ad_summary)
    TextView mAdBodyTv;
    @BindView(R.id.ad_iv_1)
    ImageView mAdCoverIv1;
    @BindView(R.id.ad_iv_2)
    ImageView mAdCoverIv2;
    @BindView(R.id.ad_icon)
    ImageView mAdIconIv;
    @BindView(R.id.ad_action)
    TextView mAdActionTv;
    @BindView(R.id.ad_layout)
    FrameLayout mAdLayout;
    @BindView(R.id.battery_info_ll)
    LinearLayout mBatteryInfoLl;
    @BindView(R.id.ad_choices_container)
    LinearLayout mAdChoicesContainer;
    @BindView(R.id.txt_battery_technology)
    TextView mTxtBatteryTechnology;
    @BindView(R.id.txt_battery_voltage)
    TextView mTxtBatteryVoltage;
    @BindView(R.id.txt_battery_level)
    TextView mTxtBatteryLevel;
    @BindView(R.id.txt_battery_temperature)
    TextView mTxtBatteryTemperature;
    @BindView(R.id.txt_battery_health)
    TextView mTxtBatteryHealth;
    @BindView(R.id.battery_iv)
    ImageView mBatteryIv;
    @BindView(R.id.battery_ring_iv)
    ImageView mBatteryRingIv;
    @BindView(R.id.battery_big_ring_iv)
    ImageView mBatteryBigRingIv;
    @BindView(R.id.battery_extend)
    TextView mExtend;
    @BindView(R.id.battery_number)
    LinearLayout mNumber;
    @BindView(R.id.battery_rl)
    RelativeLayout mBatteryRl;
    @BindView(R.id.battery_scroll_number)
    NumberAnimTextView mNumberAnimTextView;
    /**
     * View built from the ad delivered to loadCoverAd and inserted as the first child of the
     * result card.
     */
    View cardAdView;
    /**
     * Counter persisted under successTimesKey with a default of 12. The full-screen path lowers it
     * by one while it is above 1, and the native path raises it by one while it is at most 21, so
     * from the default it stays between 1 and 22.
     */
    private int remainingAdCount;
    private String successTimesKey = "succeed_times";
    /**
     * Status strings shown during the scan, indexed by progress / 5. Progress runs from 0 to 100,
     * so only indexes 0 to 20 are reached; for example, progress 23 selects index 4.
     */
    private int[] scanStepTextIds = {
            R.string.diagnostic_status_scan,
            R.string.diagnostic_scan_gps,
            R.string.notification_card_title,
            R.string.open_notificatio_access_text,
            R.string.du_swipe_card_title,
            R.string.diagnostic_scan_message,
            R.string.diagnostic_scan_rate,
            R.string.diagnostic_scan_share,
            R.string.diagnostic_scan_skin,
            R.string.diagnostic_scan_smart,
            R.string.diagnostic_smart_page_entrance,
            R.string.diagnostic_ad_clean_app,
            R.string.quick_charge_card_title,
            R.string.scan_brightness,
            R.string.scan_timeout,
            R.string.notify_alarm_card_title_txt,
            R.string.linked_start_card_title,
            R.string.scan_auto_sync,
            R.string.scan_wifi,
            R.string.scan_bluetooth,
            R.string.cpu_card_title,
            R.string.result_card_other_title,
    };

    private static long cacheExpiryMillis = 36 * 60 * 60 * 1000; // 36小时
    private static long retryIntervalMillis = 100 * 60 * 1000; // 100分钟
    private static long reloadIntervalMillis = 100 * 60 * 1000; // 100分钟
    private static long shortIntervalMillis = 60 * 60 * 1000; // 一小时

    /**
     * Callback fired when fadeAlpha's animation ends.
     */
    interface AnimationEndCallback {
        void onEnd();
    }

    /**
     * Animates the view's alpha from start to target over 1000 ms and calls callback.onEnd when it
     * finishes, so the caller can hide the view only after it has fully faded.
     */
    private void fadeAlpha(View view, float start, float target, AnimationEndCallback callback) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", start, target);
        alpha.setDuration(1000);
        alpha.start();
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(view, "alpha", start, target);
        alpha1.setDuration(1000);
        alpha1.start();
        // The listener is attached after start(), which still catches the end, because the end
        // event comes a second later on a later frame.
        alpha1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                callback.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


    /**
     * Handler created with the activity on the main thread, so its cases may touch views. Message
     * 1 is sent when the scan animation finishes; message 2 starts the full-screen ad load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // End of the scan: hide the status texts and fade out the seek bar. Hiding the bar
                // and starting the battery animation happen only in the fade's end callback, so
                // the two never overlap.
                case 1:
                    mBatteryTv.setVisibility(View.GONE);
                    mBatteryOptimize.setVisibility(View.GONE);
                    fadeAlpha(mSeekBar, 1f, 0f, new AnimationEndCallback() {
                        @Override
                        public void onEnd() {
                            mSeekBar.setVisibility(View.GONE);
                            playBatteryAnimation();
                        }
                    });
                    break;
                case 2:
                    loadFullScreenAd();
                    break;
            }
        }
    };
    f fullScreenAd;
    private boolean unusedFlag = false;
    /**
     * Set once the native or full-screen ad has filled mFullAd; both paths check it so only the
     * first one shown fills the views. The cover-ad path does not set it.
     */
    private boolean adShown = false;

    /**
     * First step of the ad cascade. On success the ad view replaces the battery info panel at the
     * top of the result card; on failure control passes to loadNativeAd.
     */
    private void loadCoverAd() {
        AdHelper.loadAd(this, true, true, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new NativeAdListener() {
            @Override
            public void onAdFailed() {
                loadNativeAd();
            }

            @Override
            public void onAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                cardAdView = AdHelper.inflateAdView(BatteryActivity.this, unifiedNativeAd);
                AdHelper.populateAdView(cardAdView, unifiedNativeAd);
                mBatteryInfoLl.setVisibility(View.GONE);
                // Index 0 places the ad above the card's other children.
                mBatteryResult.addView(cardAdView, 0);
            }
        });
    }

    /**
     * Last step of the cascade, reached from the native ad's error callback or the handler's
     * message 2. Does nothing once adShown is true.
     */
    private void loadFullScreenAd() {
        if (!adShown) {
            fullScreenAd = new f(this, 150874);
            if (fullScreenAd != null) {
                fullScreenAd.a(new c_2() {
                    @Override
                    public void a(f ad) {
                        Log.d("BatteryActivity", "onAdLoaded : " + ad.h());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checked inside the UI-thread task so that an ad which filled
                                // the views in the meantime is not overwritten.
                                if (!adShown) {
                                    adShown = true;
                                    try {
                                        mFullAd.setVisibility(View.VISIBLE);
                                        mBatteryInfoLl.setVisibility(View.GONE);
                                        mAdTitleTv.setText(ad.h());
                                        mAdBodyTv.setText(ad.i());
                                        mAdActionTv.setText(ad.m());
                                        Glide.with(getApplicationContext()).load(ad.k()).into(mAdCoverIv1);
                                        Glide.with(getApplicationContext()).load(ad.k()).into(mAdCoverIv2);
                                        Glide.with(getApplicationContext()).load(ad.j()).into(mAdIconIv);
                                        List<View> clickableViews = new ArrayList<>();
                                        clickableViews.add(mAdTitleTv);
                                        clickableViews.add(mAdActionTv);
                                        clickableViews.add(mAdCoverIv1);
                                        fullScreenAd.a(mFullAd, clickableViews);
                                        // Reads the shared counter (default 12) and lowers it by
                                        // one but never below 1: 12 becomes 11, while 1 stays 1.
                                        remainingAdCount = SharedPrefs.getInstance(BatteryActivity.this).getInt(successTimesKey, 12);
                                        if (remainingAdCount > 1) {
                                            remainingAdCount--;
                                            SharedPrefs.getInstance(BatteryActivity.this).putInt(successTimesKey, remainingAdCount);
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                            }
                        });

                    }

                    // This overload only logs, so nothing further is loaded and the battery info
                    // panel stays visible.
                    @Override
                    public void a(f ad, com.duapps.ad.a_2 adError) {
                        Log.d("BatteryActivity", "onError : " + adError.b());
                    }

                    @Override
                    public void b(f ad) {
                        Log.d("BatteryActivity", "onClick : click ad");
                    }
                });
                fullScreenAd.f();
            }


        }
    }

    /**
     * Second step of the cascade: a native ad for the unit id looked up under "ad_battery_result".
     * Its error leads to loadFullScreenAd; on load it fills the shared ad views unless an ad is
     * already shown.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this.getApplicationContext(), AdHelper.getAdUnitId(this.getApplicationContext(), "ad_battery_result"));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                loadFullScreenAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (!adShown) {
                        adShown = true;
                        mFullAd.setVisibility(View.VISIBLE);
                        mBatteryInfoLl.setVisibility(View.GONE);

                        // Cover and icon objects are dereferenced directly; any exception from
                        // here on is caught below and reported.
                        coverImageUrl = nativeAd.getAdCoverImage().getUrl();
                        adIconUrl = nativeAd.getAdIcon().getUrl();
                        if (!TextUtils.isEmpty(adIconUrl)) {
                            Glide.with(BatteryActivity.this.getApplicationContext()).load(adIconUrl).into(mAdIconIv);
                        }
                        if (!TextUtils.isEmpty(coverImageUrl)) {
                            Glide.with(BatteryActivity.this.getApplicationContext()).load(coverImageUrl).into(mAdCoverIv1);
                            Glide.with(BatteryActivity.this.getApplicationContext()).load(coverImageUrl).into(mAdCoverIv2);
                        }
                        mAdTitleTv.setText(nativeAd.getAdTitle());
                        mAdBodyTv.setText(nativeAd.getAdBody());
                        // With no call-to-action text the button is hidden rather than shown
                        // empty.
                        if (TextUtils.isEmpty(nativeAd.getAdCallToAction())) {
                            mAdActionTv.setVisibility(View.GONE);
                        } else {
                            mAdActionTv.setText(nativeAd.getAdCallToAction());
                        }

                        AdChoicesView adChoicesView = new AdChoicesView(BatteryActivity.this, nativeAd, true);

                        mAdChoicesContainer.addView(adChoicesView);
                        // Click registration waits for the result card animation. If that
                        // animation has already ended, register now; otherwise showResultCard's
                        // end listener registers, since it sees this flag set.
                        nativeAdLoaded = true;
                        if (resultAnimDone) {
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(mAdActionTv);
                            nativeAd.registerViewForInteraction(mAdLayout, clickableViews);
                        }
                        // This local shadows the field. It raises the stored counter by one while
                        // it is at most 21: 21 becomes 22, and 22 stays 22.
                        int remainingAdCount = SharedPrefs.getInstance(BatteryActivity.this).getInt(successTimesKey, 12);
                        if (remainingAdCount <= 21) {
                            remainingAdCount++;
                            SharedPrefs.getInstance(BatteryActivity.this).putInt(successTimesKey, remainingAdCount);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions while filling the ad views are reported to Firebase Crash instead
                    // of stopping the screen.
                    FirebaseCrash.report(new Exception("BatteryActivity line 245 openClean"));
                }


            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // On API levels above M (23), a click on the ad also closes this screen.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    BatteryActivity.this.finish();
                }
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Receives ACTION_BATTERY_CHANGED. Because that broadcast is sticky, registering in onCreate
     * delivers the current state at once, and later changes refresh the panel. Nothing is written
     * unless a battery is reported present.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onReceive(Context context, Intent intent) {
            // percent stays 0 when level or scale is missing (-1) or scale is 0, so no division by
            // zero can happen.
            int percent = 0;

            boolean isPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            if (isPresent) {
                if (level >= 0 && scale > 0) {
                    // Integer scaling: level 45 of scale 50 gives 90, and level 1 of scale 3 gives
                    // 33.
                    percent = (level * 100) / scale;
                }
                mTxtBatteryTechnology.setText(technology);
                // Voltage arrives in millivolts and temperature in tenths of a degree Celsius, so
                // 4200 is shown as about 4.2V and 305 as about 30.5 °C.
                mTxtBatteryVoltage.setText(voltage * 0.001 + "V");
                mTxtBatteryTemperature.setText(temperature * 0.1 + "\u02daC");
                mTxtBatteryLevel.setText(percent + "%");
                mTxtBatteryHealth.setText(healthToText(health));
            }
        }
    };

    /**
     * Maps the health extra to a label. Any value not listed, including the default 0 and the cold
     * and unknown states, yields "Unknown".
     */
    private String healthToText(int health) {
        String healthText = "Unknown";
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText = "Over Heat";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText = "Failure";
                break;
        }
        return healthText;
    }

    private int delayMillis = 800;
    /**
     * Sets the counter to a random number animated over 8000 ms. Runs progress from 0 to 40 over
     * 4000 ms, then, from the first animator's end listener, from 40 to 100 over another 4000 ms.
     * Each frame updates the seek bar and changes the status text only when progress / 5 changes.
     */
    private void startCountAnimation() {
        mNumberAnimTextView.setDuration(8000);
        // nextInt(20) yields 0 to 19, so the string is 20 to 39.
        String numberStr = (new Random().nextInt(20)+20) +"";
        mNumberAnimTextView.setNumberString(numberStr);
        mNumberAnimTextView.setTextSize(39);
        mNumberAnimTextView.setTextColor(getResources().getColor(R.color.white));

        int duration = 4000;
        ValueAnimator animator = ValueAnimator.ofInt(0, 40);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // The text changes every 5 progress points: 0 to 4 keep index 0, and 5 moves to
                // index 1. Because stepIndex starts at 0, the text already in the view stays until
                // progress reaches 5.
                int newIndex = value / 5;
                if (stepIndex != newIndex) {
                    mBatteryTv.setText(scanStepTextIds[newIndex]);
                    stepIndex = newIndex;
                }
                mSeekBar.setProgress(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The second phase starts at 40, where the first ended, so progress and text
                // continue without a jump. AccelerateInterpolator(2) starts it slower and ends it
                // faster than the first phase.
                ValueAnimator animator1 = ValueAnimator.ofInt(40, 100);
                animator1.setDuration(duration);
                animator1.setInterpolator(new AccelerateInterpolator(2));

                animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        int newIndex = value / 5;
                        if (stepIndex != newIndex) {
                            mBatteryTv.setText(scanStepTextIds[newIndex]);
                            stepIndex = newIndex;
                        }
                        mSeekBar.setProgress(value);
                    }
                });

                animator1.start();

                animator1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                      // Handled by the handler's case 1 after 500 ms; onDestroy removes this
                      // message if the screen closes first.
                      handler.sendEmptyMessageDelayed(1, 500);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();

        return;
    }

    /**
     * resultAnimDone and nativeAdLoaded form the two halves of the click-registration handshake
     * with loadNativeAd.
     */
    private boolean resultAnimDone = false;
    private boolean nativeAdLoaded = false;
    /**
     * Slides the result card up from 60% of its height below its place while fading it in, running
     * 800 ms linearly after a 1000 ms delay. With a height of 500 it starts 300 px lower, is 150
     * px lower at alpha 0.5 halfway, and ends in place fully opaque.
     */
    private void showResultCard() {
        // The offset is set before the delayed start so the card is already displaced when
        // onAnimationStart makes it visible.
        mBatteryResult.setTranslationY(mBatteryResult.getHeight() * 0.6f);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curFraction = animation.getAnimatedFraction();
                mBatteryResult.setAlpha(curFraction);
                mBatteryResult.setTranslationY((1 - curFraction) * mBatteryResult.getHeight() * 0.6f);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mBatteryResult.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Registers native ad clicks only now that the card is in place, and only if the
                // ad has loaded; otherwise loadNativeAd registers when the ad arrives.
                resultAnimDone = true;
                if (nativeAdLoaded) {
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(mAdActionTv);
                    nativeAd.registerViewForInteraction(mAdLayout, clickableViews);
                }
            }
        });
        valueAnimator.setDuration(800);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setStartDelay(1000);
        valueAnimator.start();
        return;
    }

    /**
     * Index into scanStepTextIds last shown, compared with progress / 5 so the same text is not
     * set again on every frame.
     */
    int stepIndex = 0;
    /**
     * Battery reveal after the scan. The battery icon grows and fades in, then reaches full size
     * together with the small and large rings. The small ring then expands and fades after the
     * large ring's step, and the large ring fades out last.
     */
    private void playBatteryAnimation() {
        mBatteryIv.setVisibility(View.VISIBLE);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0, 0.7F);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0, 0.7F);
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 0, 0.5F);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mBatteryIv, pvhX, pvhY, pvhA)
                .setDuration(900);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();

        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(mBatteryIv, PropertyValuesHolder.ofFloat("scaleX", 0.7F, 1.0F),
                PropertyValuesHolder.ofFloat("scaleY", 0.7F, 1.0F),
                PropertyValuesHolder.ofFloat("alpha", 0.5F, 1.0F))
                .setDuration(400);
        animator2.setInterpolator(new LinearInterpolator());

        ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(mBatteryRingIv, PropertyValuesHolder.ofFloat("scaleX", 0.6F, 0.8F),
                PropertyValuesHolder.ofFloat("scaleY", 0.6F, 0.8F),
                PropertyValuesHolder.ofFloat("alpha", 0.2F, 1F))
                .setDuration(400);
        animator3.setInterpolator(new LinearInterpolator());

        ObjectAnimator animator4 = ObjectAnimator.ofPropertyValuesHolder(mBatteryRingIv, PropertyValuesHolder.ofFloat("scaleX", 0.8F, 1),
                PropertyValuesHolder.ofFloat("scaleY", 0.8F, 1),
                PropertyValuesHolder.ofFloat("alpha", 1F, 0F))
                .setDuration(300);
        animator4.setInterpolator(new DecelerateInterpolator(0.8F));


        ObjectAnimator animator5 = ObjectAnimator.ofPropertyValuesHolder(mBatteryBigRingIv, PropertyValuesHolder.ofFloat("scaleX", 0.5F, 0.8F),
                PropertyValuesHolder.ofFloat("scaleY", 0.5F, 0.8F),
                PropertyValuesHolder.ofFloat("rotation", 30, 60),
                PropertyValuesHolder.ofFloat("alpha", 0.2F, 1F))
                .setDuration(400);
        animator5.setInterpolator(new LinearInterpolator());


        ObjectAnimator animator6 = ObjectAnimator.ofFloat(mBatteryBigRingIv, "alpha", 1f, 0F);

        // Order: animator (900 ms) first; then animator2, animator5 and animator3 together (400
        // ms); animator4 after animator5 (300 ms); animator6 after animator4 with the default 300
        // ms, so the set runs about 1.9 s.
        AnimatorSet set = new AnimatorSet();
        set.play(animator)
                .before(animator2);
        set.play(animator2)
                .with(animator5)
                .with(animator3);
        set.play(animator5)
                .before(animator4);
        set.play(animator6)
                .after(animator4);
        set.start();
        // Attached after start but fires only when the whole set has finished.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Starts the delayed card slide and hides the scan content. Over 1500 ms it moves
                // the explanation text and the number toward their result positions, with offsets
                // 61/51 and 41/221 and size rules 150 and 85.
                showResultCard();
                mBatteryContent.setVisibility(View.GONE);
                float extendOffsetX = 61;
                float extendOffsetY = 51;
                float numberOffsetX = 41;
                float numberOffsetY = 221;
                // 将说明文字和数字移到结果位置
                new AnimChain().target(mExtend).with(AnimRules.horizontal()
                        .offset(extendOffsetX), AnimRules.vertical()
                        .offset(extendOffsetY), AnimRules.size(150).scaled()
                        .uniform())
                        .target(mNumber).with(AnimRules.horizontal()
                        .offset(numberOffsetX), AnimRules.vertical()
                        .offset(numberOffsetY), AnimRules.size(85).scaled()
                        .uniform())
                        .build()
                        .duration(1500)
                        .start();

                // Enlarges the counter from the 39 set in startCountAnimation.
                mNumberAnimTextView.setTextSize(46);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mSeekBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);
        ButterKnife.bind(this);
        adShown = false;
        mBatteryRingIv.setAlpha(0);
        mBatteryRingIv.setScaleX(0);
        mBatteryRingIv.setScaleY(0);
        mBatteryBigRingIv.setAlpha(0);
        mBatteryBigRingIv.setScaleX(0);
        mBatteryBigRingIv.setScaleY(0);
        startCountAnimation();
        loadCoverAd();
        mMainTitle.setLeftButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending handler message so case 1 cannot run on a destroyed activity, and
        // unregisters the receiver registered in onCreate.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }
}
