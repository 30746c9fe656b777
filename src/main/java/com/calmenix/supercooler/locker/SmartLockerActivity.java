/*
 * Full-screen lock-screen activity shown over the keyguard with the time, date, CPU, battery and
 * temperature readings as ring progress bars, plus an ad area. initContent sets the window flags,
 * left-edge pull-to-close, the ad views and a SystemEventMonitor whose callbacks update the rings,
 * pulsing a ring when its reading is in the alarm range. The ad listener binds at most one loaded
 * ad, guarded by adLoaded, which onDestroy also sets so a late load is not bound after teardown.
 * Taps on the rings open the battery or cleaning screens.
 */
package com.calmenix.supercooler.locker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.duapps.ad.c_2;
import com.duapps.ad.f;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.firebase.crash.FirebaseCrash;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.locker.base.BaseLockerActivity;
import com.calmenix.supercooler.locker.utils.ClockUtils;
import com.calmenix.supercooler.locker.utils.PhoneCallReceiver;
import com.calmenix.supercooler.locker.utils.SystemEventMonitor;
import com.calmenix.supercooler.ui.BatteryActivity;
import com.calmenix.supercooler.ui.CleanActivity;
import com.calmenix.supercooler.ui.LockerActivity;
import com.calmenix.supercooler.ui.widget.CircularProgressBar;
import com.calmenix.supercooler.ui.widget.FlickerButton;
import com.calmenix.supercooler.utils.Logger;
import com.calmenix.supercooler.utils.SharedPrefs;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SmartLockerActivity extends BaseLockerActivity implements SystemEventMonitor.SystemEventListener {

    private static final String TAG = "SmartLockerActivity";

    private int refreshDelay = 800;
    @BindView(R.id.simple_locker_time)
    TextView mLockerTimeTv;
    @BindView(R.id.simple_locker_date)
    TextView mLockerDateTv;
    @BindView(R.id.simple_locker_cup_pb)
    CircularProgressBar mCpuPb;// cpu
    @BindView(R.id.simple_locker_battery_pb)
    CircularProgressBar mBatteryPb;// battery
    @BindView(R.id.simple_locker_temp_pb)
    CircularProgressBar mTempPb;// temperature
    @BindView(R.id.simple_locker_cup_pb_tv)
    TextView mCpuPbTv;// cpu
    @BindView(R.id.simple_locker_cup_battery_pb_tv)
    TextView mBatteryPbTv;// battery
    @BindView(R.id.simple_locker_temp_pb_tv)
    TextView mTempPbTv;// temp
    @BindView(R.id.unlock_tips_text)
    ShimmerTextView mUnLockTv;// unlock
    @BindView(R.id.slide_layout)
    FrameLayout mSlideMainFL;
    private LinearLayout dragLayout;
    @BindView(R.id.smart_locker_ad_cl)
    CoordinatorLayout mAdCoordinatorLayout;
    private ImageView adImageView;
    @BindView(R.id.native_ad_unit)
    PercentRelativeLayout mAdMainLl;
    private MediaView mediaView;
    private TextView adTitleTv;
    private TextView adBodyTv;
    @BindView(R.id.native_ad_call_to_action)
    FlickerButton mAdInstallTv;
    private ImageView adIconIv;

    private ImageView settingMenuIv;


    private NativeAd nativeAd;

    private ValueAnimator scaleAnimator;

    private Shimmer shimmerAnimator;

    @BindString(R.string.charging_screen_slide_to_enter)
    String mSlideStr;
    @BindColor(R.color.ring_red)
    int redColor;
    @BindColor(R.color.ring_yellow)
    int yellowColor;

    @BindColor(R.color.ring_green)
    int greenColor;

    private SystemEventMonitor statusMonitor;
    private boolean adLoaded;
    Handler handler;
    f duAd;
    /**
     * Binding is posted to the UI thread, and adLoaded is checked and set there, so when several
     * loads arrive only the first ad is bound.
     */
    c_2 adListener = new c_2() {
        @Override
        public void a(final f ad) {
            Log.d(TAG, "onAdLoaded : " + ad.h());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!adLoaded) {
                        adLoaded = true;
                        bindAd(ad);
                    }
                }
            });
        }

        @Override
        public void a(f ad, com.duapps.ad.a_2 error) {
            Log.d(TAG, "onError : " + error.b());
        }

        @Override
        public void b(f ad) {
            Log.d(TAG, "onClick : click ad");
        }

    };
    /**
     * Preference key for the remaining count that bindAd decrements.
     */
    private String succeedTimesKey = "succeed_times";
    private int remainingTimes;

    /**
     * Does nothing when the setting_screen preference is off (it defaults to on) or while
     * PhoneCallReceiver.inCall is set; NEW_TASK lets a non-activity context start the screen, and
     * a failed start is swallowed.
     */
    public static void launch(Context context) {
        if (!SharedPrefs.getInstance(context)
                .getBoolean("setting_screen", true)) {
            return;
        }
        if (PhoneCallReceiver.inCall) {
            return;
        }
        try {
            Intent intent = new Intent(context, SmartLockerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Swaps the media view for the image view, fills the title, body and action text from the ad,
     * passes the ad unit and the title, button and image views to duAd.a, then loads the image and
     * icon with Glide; an exception leaves the ad area as far as it got.
     */
    private void bindAd(f ad) {
        try {
            mediaView.setVisibility(View.GONE);
            adImageView.setVisibility(View.VISIBLE);
            mAdMainLl.setVisibility(View.VISIBLE);

            adTitleTv.setText(ad.h());
            adBodyTv.setText(ad.i());
            mAdInstallTv.setText(ad.m());
            List<View> clickViews = new ArrayList<View>();
            clickViews.add(adTitleTv);
            clickViews.add(mAdInstallTv);
            clickViews.add(adImageView);
            duAd.a(mAdMainLl, clickViews);
            Glide.with(getApplicationContext()).load(ad.k())
                    .into(adImageView);
            Glide.with(getApplicationContext()).load(ad.j())
                    .into(adIconIv);
            // The stored count (12 when unset) drops by one per bound ad but never goes below 1.
            remainingTimes = SharedPrefs.getInstance(this).getInt(succeedTimesKey, 12);
            if (remainingTimes > 1) {
                remainingTimes--;
                SharedPrefs.getInstance(this).putInt(succeedTimesKey,
                        remainingTimes);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scales the bar from 1 to 0.7 and back over 500 ms after a 600 ms delay, three runs in all
     * since the repeat count is 2; each call builds a new animator and replaces the one held in
     * scaleAnimator.
     */
    private void pulse(final CircularProgressBar bar) {
        scaleAnimator = ValueAnimator.ofFloat(1f, 0.7f, 1f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                bar.setScaleX(value);
                bar.setScaleY(value);
            }
        });
        scaleAnimator.setStartDelay(600);
        scaleAnimator.setDuration(500);
        scaleAnimator.setRepeatCount(2);
        if (scaleAnimator != null && !scaleAnimator.isRunning()) {
            scaleAnimator.start();
        }
    }


    /**
     * Colour bands: above 90 green, 31 to 90 white, 11 to 30 yellow, 10 and below red with a
     * pulse; for example 25 gives yellow and 10 gives red.
     */
    private void setBatteryLevel(int progress) {
        mBatteryPb.setProgress(progress);
        mBatteryPbTv.setText(progress + "%");
        if (progress > 90) {
            mBatteryPb.setColor(greenColor);
        } else if (progress > 30) {
            mBatteryPb.setColor(Color.WHITE);
        } else if (progress > 10) {
            mBatteryPb.setColor(yellowColor);
        } else {
            mBatteryPb.setColor(redColor);
            pulse(mBatteryPb);
        }
    }

    private void setupViews() {
        dragLayout = (LinearLayout) mAdCoordinatorLayout.findViewById(R.id.battery_main_drag_layout);
        Random rnd = new Random();
        // Picks one of the two presentations at random with even odds each time the views are set
        // up.
        if (rnd.nextBoolean()) {
            showPlaceholder();
        } else {
            showFallbackAd();
        }
        // A tap on the ad unit's background is forwarded as a click on the image view, one of the
        // views handed to duAd.a.
        mAdMainLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adImageView.performClick();
            }
        });
    }

    private void showPlaceholder() {
    }

    /**
     * DISMISS_KEYGUARD and SHOW_WHEN_LOCKED let the window appear over the lock screen; FULLSCREEN
     * hides the status bar.
     */
    private void setupWindowFlags() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        );
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_locker;
    }

    /**
     * Above 85 turns red and pulses, 70 or less turns white, and 71 to 85 keeps the last colour;
     * so 90 then 80 stays red until a reading of 70 or lower.
     */
    @Override
    public void onCpuPercentChanged(int percent) {
        mCpuPb.setProgress(percent);
        mCpuPbTv.setText(percent + "%");
        if (percent > 85) {
            mCpuPb.setColor(redColor);
            pulse(mCpuPb);
        } else if (percent <= 70) {
            mCpuPb.setColor(Color.WHITE);
        }
    }

    /**
     * Level and scale default to 0 when the extras are missing; ClockUtils.percentage turns the
     * pair into the percent shown.
     */
    @Override
    public void onBatteryChanged(Intent intent) {
        setBatteryLevel(ClockUtils.percentage(intent.getIntExtra
                        (BatteryManager.EXTRA_LEVEL, 0),
                intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)));
    }

    @Override
    public void onTimeChanged(String time) {
        mLockerTimeTv.setText(time);
    }

    @Override
    public void initContent() {
        // Reset so the first ad that loads for this screen is bound.
        adLoaded = false;
        setupWindowFlags();
        getPullBackLayout().setEnablePullToBack(true);
        setPullEdge(com.calmenix.supercooler.locker.base.PullBackLayout.Edge.LEFT);
        adIconIv = (ImageView) findViewById(R.id.native_ad_icon);
        adTitleTv = (TextView) findViewById(R.id.native_ad_title);
        mediaView = (MediaView) findViewById(R.id.native_ad_media);
        adImageView = (ImageView) findViewById(R.id.native_ad_imges);
        adBodyTv = (TextView) findViewById(R.id.native_ad_body);
        settingMenuIv = (ImageView) findViewById(R.id.lock_setting_menu);
        settingMenuIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开设置界面
                Intent intent = new Intent(SmartLockerActivity.this, LockerActivity.class);
                startActivity(intent);
            }
        });

        setupViews();
        // This activity is both the context and the listener; onDestroy unregisters it.
        statusMonitor = new SystemEventMonitor(this, this);
        mUnLockTv.setText(mSlideStr);
        shimmerAnimator = new Shimmer();
        shimmerAnimator.setDuration(2800L);
        shimmerAnimator.start(mUnLockTv);
    }

    /**
     * Above 38 turns red with a pulse, anything else white; 38 stays white, 39 turns red.
     */
    @Override
    public void onTemperatureChanged(int temp) {
        mTempPb.setProgress(temp);
        Logger.log("SmartLockerActivity", "receiveTemperature: " + temp);
        mTempPbTv.setText(temp + "˚" + "C");
        if (temp > 38) {
            mTempPb.setColor(redColor);
            pulse(mTempPb);
        } else {
            mTempPb.setColor(Color.WHITE);
        }
    }

    @Override
    public void onDateChanged(String date) {
        mLockerDateTv.setText(date);
    }

    /**
     * A failed launch is ignored so a tap never crashes the lock screen.
     */
    @OnClick(R.id.simple_locker_battery_pb)
    void battery() {
        try {
            startActivity(new Intent(this, BatteryActivity.class));
        } catch (Exception e) {
        }
    }

    public void showFallbackAd() {
    }

    @OnClick(R.id.simple_locker_cup_pb)
    void cpu() {
        openCleanScreen();
    }

    /**
     * Sends the stored BATTERY_TEMPERATURE_KEY value, 37 when unset, as a float extra; a failed
     * start is reported to Firebase Crash rather than thrown.
     */
    public void openCleanScreen() {
        try {
            Intent intent = new Intent(this, CleanActivity.class);
            intent.putExtra("temperature",
                    (float) SharedPrefs.getInstance(this).getInt("BATTERY_TEMPERATURE_KEY", 37));
            startActivity(intent);
        } catch (Exception e) {
            FirebaseCrash.report(new Exception("SmartLockerActivity line 489 openClean"));
        }
    }

    /**
     * Finishing ends the lock screen, and onDestroy then releases its monitor, animations and ads.
     */
    @Override
    public void onCloseRequested() {
        finish();
    }


    @Override
    protected void onDestroy() {
        // Set first so an ad whose load callback is still queued is not bound to views being torn
        // down; statusMonitor and shimmerAnimator are used without null checks, so initContent
        // must have run.
        adLoaded=true;
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        statusMonitor.unregister(this);
        shimmerAnimator.cancel();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (mAdInstallTv != null) {
            mAdInstallTv.stopFlicker();
        }
        if(duAd!=null){
            duAd.g();
        }
        super.onDestroy();
        Logger.log(TAG, "onDestroy: ");
    }

    /**
     * The CPU and temperature rings open the same cleaning screen.
     */
    @OnClick(R.id.simple_locker_temp_pb)
    void temp() {
        openCleanScreen();
    }

}
