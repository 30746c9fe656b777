/*
 * Runs a one-screen phone-cooling sequence: onCreate starts a spinning fan, and BladeScaleRunnable
 * shrinks it after four seconds and calls onCoolingFinished. That method shows the result layout,
 * starts an ad request and lists running apps; each listed package is asked to stop, and handler
 * messages then remove the grid entries one at a time. When the grid empties, a temperature drop
 * is shown and the run time is saved, so a repeat within a minute shows a short notice instead.
 * Ads are tried in a chain (AdMob, then Facebook Audience Network on failure, then the
 * com.duapps.ad SDK on Facebook error), and adLoaded lets only the first Facebook or duapps
 * success fill the shared ad views.
 */
package com.calmenix.supercooler.share;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.duapps.ad.c_2;
import com.duapps.ad.f;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.crash.FirebaseCrash;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.model.AppInfo;
import com.calmenix.supercooler.ui.widget.Switcher.TemperatureLabelFormatter;
import com.calmenix.supercooler.ui.widget.Switcher.YummyTextSwitcher;
import com.calmenix.supercooler.ui.widget.recycler.ProcessAdapter;
import com.calmenix.supercooler.ui.widget.recycler.ProcessItemAnimator;
import com.calmenix.supercooler.utils.AnalyticsTracker;
import com.calmenix.supercooler.utils.Logger;
import com.calmenix.supercooler.utils.SharedPrefs;
import com.calmenix.supercooler.utils.ads.AdHelper;
import com.calmenix.supercooler.utils.ads.NativeAdListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The activity is the Facebook AdListener itself, so onAdLoaded, onError, onAdClicked and
 * onLoggingImpression below are the callbacks for facebookAd.
 */
public class ShortcutActivity extends Activity implements AdListener {

    @BindView(R.id.native_ad_body)
    public TextView mAdBodyTv;
    @BindView(R.id.native_ad_call_to_action)
    public Button adButton;
    @BindView(R.id.ad_choices_container)
    public LinearLayout adChoicesContainer;
    @BindView(R.id.native_ad_icon)
    public ImageView mAdIconIv;
    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerView;
    @BindView(R.id.native_ad_title)
    public TextView mAdTitleTv;
    @BindView(R.id.blade)
    public ImageView mBlade;
    @BindView(R.id.engin)
    public ImageView mEngine;
    @BindView(R.id.native_ad_imge)
    public ImageView mAdImage;
    @BindView(R.id.layout_anim)
    public View mLayoutAnim;
    @BindView(R.id.layout_shortcut_result)
    public View mLayoutResult;
    @BindView(R.id.text_just_optimized)
    public TextView mTextOptimized;
    @BindView(R.id.text_unit)
    public TextView mTextUnit;
    @BindView(R.id.layout_dropped)
    public View mViewDropped;
    @BindView(R.id.native_ad_media)
    public MediaView mediaView;
    @BindView(R.id.view_ads_container)
    public View mLayoutAds;
    @BindView(R.id.text_cooler)
    public YummyTextSwitcher yummyTextSwitcher;
    @BindView(R.id.ad_layout)
    LinearLayout mAdLayout;
    @BindView(R.id.shortcut_relative)
    RelativeLayout mDropLayout;
    /**
     * Set by the first Facebook or duapps success, and forced to true in onDestroy, so later
     * callbacks skip binding into a closed screen.
     */
    public boolean adLoaded;
    private NativeAd facebookAd;
    private SharedPreferences prefs;
    private ProcessAdapter processAdapter;
    private ArrayList<AppInfo> processList;
    private AnimatorSet bladeAnimator;
    /**
     * Posted 4000 ms after the blade starts spinning; this runnable is what eventually leads to
     * onCoolingFinished.
     */
    private Runnable bladeRunnable = new BladeScaleRunnable(this);
    private boolean resultShown = false;
    /**
     * Built during construction on the main thread, so messages are handled there. Message 1
     * removes one grid entry per step, and message 2 starts a duapps ad request.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // One message is queued per collected process, and the empty check runs
                        // after every removal, so the wrap-up happens once, on the message that
                        // empties the adapter.
                        processAdapter.removeItem(1);
                        if (processAdapter.getDataCount() == 0) {
                            mAdLayout.removeView(mDropLayout);
                            yummyTextSwitcher.start();
                            showTemperature();
                            processList = null;
                        }
                    } catch (Exception e) {
                        FirebaseCrash.report(new Exception("ShortcutActivity bug 141 line"));
                    }
                    break;
                case 2:
                    loadDuAd();
                    break;
            }
        }
    };
    f duAd;
    /**
     * Callback for the duapps ad: the one-argument a logs the title and binds the views, the
     * two-argument a logs the error, and b logs a click.
     */
    c_2 adListener = new c_2() {

        @Override
        public void a(final f ad) {
            Log.d("ShortcutActivity", "onAdLoaded : " + ad.h());
            // View work is posted to the UI thread, and adLoaded is checked there, so if another
            // source already filled the shared views this ad is dropped.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!adLoaded) {
                        adLoaded = true;
                        bindAdViews(ad);
                    }
                }
            });
        }

        @Override
        public void a(f ad, com.duapps.ad.a_2 error) {
            Log.d("ShortcutActivity", "onError : " + error.b());
        }

        @Override
        public void b(f ad) {
            Log.d("ShortcutActivity", "onClick : click ad");
        }
    };
    private int succeedCount;
    View adView;
    private String succeedKey = "succeed_times";
    ActivityManager activityManager = null;

    /**
     * Fills the shared ad views from the duapps ad and hands mLayoutAds, along with the title,
     * button and image views, to duAd. It then moves the stored succeed_times down by one but
     * never below 1: a stored 5 becomes 4, a stored 1 stays 1, and with nothing stored the default
     * 12 becomes 11.
     */
    private void bindAdViews(f ad) {
        try {
            mLayoutAds.setVisibility(View.VISIBLE);
            mAdTitleTv.setText(ad.h());
            mAdBodyTv.setText(ad.i());
            adButton.setText(ad.m());
            Glide.with(getApplicationContext()).load(ad.k()).into(mAdImage);
            Glide.with(getApplicationContext()).load(ad.j()).into(mAdIconIv);
            List<View> clickables = new ArrayList<>();
            clickables.add(mAdTitleTv);
            clickables.add(adButton);
            clickables.add(mAdImage);
            duAd.a(mLayoutAds, clickables);
            succeedCount = SharedPrefs.getInstance(this).getInt(succeedKey, 12);
            if (succeedCount > 1) {
                succeedCount--;
                SharedPrefs.getInstance(this).putInt(succeedKey, succeedCount);
            }
        } catch (Exception e) {
        }

    }

    private void loadDuAd() {
        if (!adLoaded) {
            // A new ad object is built on every call that finds adLoaded still false.
            duAd = new f(this, 150876);
            if (duAd != null) {
                duAd.a(adListener);
                duAd.f();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void startBladeAnimation() {
        // Rotates the blade toward 10000 degrees over 10 s, about 1000 degrees per second.
        // bladeRunnable fires at 4 s, and onCoolingFinished later ends the set early.
        ObjectAnimator bladeAnima = ObjectAnimator.ofFloat(mBlade, View.ROTATION, 10000f);
        bladeAnima.setDuration(10000);
        bladeAnimator = new AnimatorSet();
        bladeAnimator.playTogether(bladeAnima);
        bladeAnimator.start();
        handler.postDelayed(bladeRunnable, 4000);
    }

    /**
     * First link of the ad chain, started from onCoolingFinished. On success the inflated AdMob
     * view takes the place of the shared container: mLayoutAds is hidden and the new view is
     * inserted at index 2 of mAdLayout. On failure the Facebook ad is tried.
     */
    private void loadAdmobNativeAd() {
        AdHelper.loadAd(this, true, true, "ADMOB_AD_UNIT_ID", new NativeAdListener() {
            @Override
            public void onAdFailed() {
                loadFacebookAd();
            }

            @Override
            public void onAdLoaded(UnifiedNativeAd nativeAd) {
                Log.d("ShortcutActivity", "onNativeAdLoaded: load admob advance ad");
                mLayoutAds.setVisibility(View.GONE);
                adView = AdHelper.inflateAdView(ShortcutActivity.this, nativeAd);
                AdHelper.populateAdView(adView, nativeAd);
                // addView at index 2 needs mAdLayout to hold at least two children at this point,
                // or it throws.
                mAdLayout.addView(adView, 2);
            }
        });
    }

    /**
     * Spacing between removals: with 3 processes, the entries disappear at 800, 1600 and 2400 ms.
     */
    private int stepDelay = 800;

    /**
     * Chooses between the quick notice and the full clean-up. The time saved by showTemperature
     * works as a one-minute throttle: if the last finished run was under 60000 ms ago, the "just
     * optimized" text is shown and the list area is removed.
     */
    private void showProcessList() {
        prefs = getSharedPreferences("preference", MODE_PRIVATE);
        final long last = prefs.getLong("shortcut_time1", 0);
        if (System.currentTimeMillis() - last < 60000) {
            mTextOptimized.setVisibility(View.VISIBLE);
            mViewDropped.setVisibility(View.GONE);
            mAdLayout.removeView(mDropLayout);
        } else {
            try {
                // Each package is stopped right away, while its disappearance from the grid is
                // staged by the delayed messages queued in the loop.
                processList = collectRunningProcesses(getApplicationContext());
                mRecyclerView.setItemAnimator(new ProcessItemAnimator());
                processAdapter = new ProcessAdapter(this, processList);
                mRecyclerView.setAdapter(processAdapter);
                mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
                for (int i = 0; i < processList.size(); i++) {
                    killProcess(processList.get(i).packageName);
                    // Message i fires at (i + 1) × 800 ms, so the first removal waits one full
                    // step.
                    handler.sendEmptyMessageDelayed(1, (i + 1) * stepDelay);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Called once the grid empties. Because shortcut_time1 is saved here rather than when the list
     * appears, the one-minute throttle starts only after a run has finished.
     */
    private void showTemperature() {
        mTextOptimized.setVisibility(View.GONE);
        mViewDropped.setVisibility(View.VISIBLE);
        prefs.edit().putLong("shortcut_time1", System.currentTimeMillis()).commit();
        // Math.round on a float returns an int, so the division by 10 is whole-number. For
        // example, a draw of 7 gives 0.7 + 2 = 2.7, × 10 = 27, and 27 / 10 = 2, so the value is
        // always 2.0 or 3.0.
        float targetTemper = (float) Math.round((new Random().nextInt(20) / 10.0f + 2) * 10) / 10;
        // temperature_unit defaults to true, which selects Celsius when the setting was never
        // stored.
        if (prefs.getBoolean("temperature_unit", true)) {
            yummyTextSwitcher.setLabelFormatter(new TemperatureLabelFormatter(0, targetTemper));
            mTextUnit.setText("C");
        } else {
            // The drop is in Celsius degrees; 1 ˚C of difference is 1.8 ˚F.
            yummyTextSwitcher.setLabelFormatter(new TemperatureLabelFormatter(0, targetTemper * 9 / 5));
            mTextUnit.setText("F");
        }
    }

    /**
     * Second link of the chain; results arrive in this class's onAdLoaded or onError because the
     * activity is the listener.
     */
    private void loadFacebookAd() {
        Logger.d("ShortcutActivity", "loadFbAd: ");
        facebookAd = new NativeAd(this, "FACEBOOK_PLACEMENT_ID");
        facebookAd.setAdListener(this);
        facebookAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shortcut);
        // Binding must come before startBladeAnimation, which reads mBlade.
        ButterKnife.bind(this);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        adLoaded = false;
        AnalyticsTracker.trackScreen("shortcut_visit");
        startBladeAnimation();
    }

    /**
     * Builds at most 12 entries, each with a label, package name and score; the system source it
     * reads depends on the Android version. Entries whose label lookup or parsing throws are
     * skipped without notice, so the list can be shorter than the source, or empty.
     */
    public ArrayList<AppInfo> collectRunningProcesses(Context context) {
        ArrayList<AppInfo> processList = new ArrayList<>();
        // Above Marshmallow, running services are read and the service's process name is used as
        // the package name. A name like pkg:remote fails the label lookup and is skipped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> appProcesses = am.getRunningServices(Integer.MAX_VALUE);
            if (appProcesses != null && appProcesses.size() != 0) {
                AppInfo newInfo;
                Iterator iterator = appProcesses.iterator();
                Random rand = new Random();
                while (iterator.hasNext()) {
                    newInfo = new AppInfo();
                    ActivityManager.RunningServiceInfo appProcess = (ActivityManager.RunningServiceInfo) iterator.next();

                    try {
                        newInfo.title = (String) context.getPackageManager()
                                .getApplicationInfo(appProcess.process, 0).loadLabel(context.getPackageManager());
                        newInfo.packageName = appProcess.process;
                        // The score here is a random value from 0 to 14.
                        newInfo.score = rand.nextInt(15);
                        if (processList.size() < 12) {
                            processList.add(newInfo);
                        }
                    } catch (Exception e) {
                    }
                }

            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop through Marshmallow the AndroidProcesses library supplies the list. The
            // score is the text before the first colon of the cpu control group, parsed as an
            // integer; a non-numeric value throws and drops the entry.
            List processes = com.jaredrummler.android.processes.AndroidProcesses.getRunningAppProcesses();
            for (int j = 0; j < processes.size(); ++j) {
                AppInfo newInfo = new AppInfo();
                try {
                    newInfo.title = (String) context.getPackageManager()
                            .getApplicationInfo(((com.jaredrummler.android.processes.models.AndroidAppProcess) processes.get(j)).getPackageName(), 0)
                            .loadLabel(context.getPackageManager());
                    newInfo.packageName = ((com.jaredrummler.android.processes.models.AndroidAppProcess) processes.get(j)).getPackageName();
                    newInfo.score = Integer.parseInt(((com.jaredrummler.android.processes.models.AndroidAppProcess) processes.get(j)).cgroup().getGroup("cpu").toString()
                            .split(":")[0].toString());
                    if (processList.size() < 12) {
                        processList.add(newInfo);
                    }
                } catch (Exception e) {
                }

            }
        } else {
            // Before Lollipop, each running process may host several packages, and each package in
            // pkgList becomes its own entry.
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

            AppInfo newInfo;
            Iterator iterator = appProcesses.iterator();
            Random rand = new Random();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
                for (String pkgName : processInfo.pkgList) {
                    newInfo = new AppInfo();
                    try {
                        newInfo.title = (String) context.getPackageManager()
                                .getApplicationInfo(pkgName, 0).loadLabel(context.getPackageManager());
                        newInfo.packageName = pkgName;
                        newInfo.score = rand.nextInt(15);
                        if (processList.size() < 12) {
                            processList.add(newInfo);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        return processList;
    }

    /**
     * Called by BladeScaleRunnable when the shrink finishes. The AdMob request starts first so it
     * can load while the result shows, and end() jumps the blade rotation to its final value and
     * stops it.
     */
    public void onCoolingFinished() {
        loadAdmobNativeAd();
        try {
            if (bladeAnimator != null) {
                bladeAnimator.end();
            }
            mLayoutAnim.setVisibility(View.GONE);
            mLayoutResult.setVisibility(View.VISIBLE);
            // From here on, a tap on the root view closes the screen (see hide).
            resultShown = true;
        } catch (Exception e) {
            FirebaseCrash.report(new Exception("ShortcutActivity bug 316 line"));
        }
        // This call sits outside the try, so the list step runs even if switching layouts failed.
        showProcessList();
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * 杀死进程
     */
    public void killProcess(String process) {
        // Keeps only the part before a colon, so pkg:remote becomes pkg.
        if (process.indexOf(":") != -1) {
            process = process.split(":")[0];
        }
        try {
            // killBackgroundProcesses runs first, then forceStopPackage through reflection. Any
            // exception from any step is swallowed, so callers never learn whether stopping
            // worked.
            activityManager.killBackgroundProcesses(process);
            Runtime.getRuntime().equals("am force-stop " + process);
            Class<?> clazz = Class.forName("android.app.ActivityManager");
            Method method = clazz.getDeclaredMethod("forceStopPackage", String.class);
            method.setAccessible(true);
            method.invoke(activityManager, process);
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.btn_close)
    public void close() {
        finish();
    }

    /**
     * Root taps close the screen only once the result is visible, so taps during the fan animation
     * do nothing.
     */
    @OnClick(R.id.rootView)
    public void hide() {
        if (resultShown) {
            finish();
        }
    }

    /**
     * The empty handler still makes the result layout consume its own clicks, so taps inside it
     * never reach hide() on the root view.
     */
    @OnClick(R.id.layout_shortcut_result)
    public void ignore() {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * Facebook success path. The media view height becomes 2/7 of the screen height; for example,
     * 1920 px gives 3840 / 7 = 548 px. succeed_times goes up by one while it is at most 21, so it
     * tops out at 22, and with nothing stored the default 12 becomes 13.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (!adLoaded) {
            adLoaded = true;
            mLayoutAds.setVisibility(View.VISIBLE);
            NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), mAdIconIv);
            mAdTitleTv.setText(facebookAd.getAdTitle());
            mediaView.setNativeAd(facebookAd);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            ViewGroup.LayoutParams params = mediaView.getLayoutParams();
            params.height = size.y * 2 / 7;
            mAdBodyTv.setText(facebookAd.getAdBody());
            adChoicesContainer.addView(new AdChoicesView(this, facebookAd, true));
            adButton.setText(facebookAd.getAdCallToAction());
            facebookAd.registerViewForInteraction(mLayoutAds);
            int succeedTimes = SharedPrefs.getInstance(this).getInt(succeedKey, 12);
            if (succeedTimes <= 21) {
                succeedTimes++;
                Logger.d("ShortcutActivity", "onAdLoaded: intParam" + succeedTimes);
                SharedPrefs.getInstance(this).putInt(succeedKey, succeedTimes);
            }
        }
    }

    /**
     * adLoaded is set so that ad callbacks arriving after destroy skip binding. Pending handler
     * work, meaning the blade runnable and the removal messages, is dropped so none of it runs on
     * a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adLoaded = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (facebookAd != null) {
            facebookAd.destroy();
        }
    }

    /**
     * Third link of the chain: a Facebook error falls back to the duapps ad, which loadDuAd skips
     * if an ad is already bound.
     */
    @Override
    public void onError(Ad ad, AdError error) {
        Logger.d("ShortcutActivity", "onError: ");
        loadDuAd();
    }

    /**
     * Leaving the screen for any reason finishes it, so each opening runs the whole sequence fresh
     * from onCreate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
