package com.calmenix.supercooler;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crash.FirebaseCrash;
import com.calmenix.supercooler.notification.NotificationCleanerActivity;
import com.calmenix.supercooler.service.ControlService;
import com.calmenix.supercooler.ui.CPUPathView;
import com.calmenix.supercooler.ui.CleanActivity;
import com.calmenix.supercooler.ui.CoolResultActivity;
import com.calmenix.supercooler.ui.MainTitle;
import com.calmenix.supercooler.ui.SettingMenuView;
import com.calmenix.supercooler.ui.widget.NewCircularProgressBar;
import com.calmenix.supercooler.utils.AnalyticsTracker;
import com.calmenix.supercooler.utils.DebouncedClickListener;
import com.calmenix.supercooler.utils.Logger;
import com.calmenix.supercooler.utils.SharedPrefs;
import com.calmenix.supercooler.utils.TemperatureUtils;
import com.calmenix.supercooler.utils.temperature.TemperatureReader;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

/**
 * Main screen: a background thread blends sensor and battery readings into a temperature, and
 * uiHandler shows it on the main thread together with CPU and memory rings.
 */
public class CPUActivity extends AppCompatActivity {
    @BindColor(R.color.main_page_warning_red) int warning_red;
    @BindColor(R.color.white) int white;
    @BindColor(R.color.main_page_detect_overheating_btn_text_color_blue) int blue;
    /**
     * Starts above 2 so the first tick refreshes CPU and memory at once; after that the counter
     * runs 0, 1, 2, 3, so the refresh happens on every fourth tick.
     */
    int tickCounter = 3;
    private float temperature, cpuUsage, warningThreshold, displayTemperature, cpuTemperature;
    private boolean fahrenheit;
    private ValueAnimator memoryAnimator, cpuAnimator;
    private int memoryPercent = 60;
    private int cpuPercent = 34;
    private int lastMemory;
    private SharedPrefs preferences;
    @BindView(R.id.main_cpu_pb)NewCircularProgressBar mCircularProgressBarCpu;
    @BindView(R.id.main_memory_pb)NewCircularProgressBar mCircularProgressBarMemory;
    @BindView(R.id.main_title)MainTitle mMainTitle;
    @BindView(R.id.main_cpu_tv)TextView mCpuTv;
    @BindView(R.id.main_memory_tv)TextView mMemoryTv;
    @BindView(R.id.temperature_text)TextView mTemperatureText;
    @BindView(R.id.setting_menu)SettingMenuView mSettingMenu;
    @BindView(R.id.beizer) CPUPathView mCPUPathView;
    @BindView(R.id.btn_detect_overheating)Button mClearBtn;
    @BindView(R.id.cpu_temperature)TextView mTemperature;
    private BatteryReceiver batteryReceiver;
    TemperatureReader temperatureSensor;
    private int batteryTemp;
    private CoolState coolState = CoolState.START;
    private int coolSteps = 0;
    private Random random = new Random();
    private boolean stopped = false;
    private Runnable coolingTask;

    /**
     * Stores "developed_country" from the country code, falling back to the default locale when
     * the code is empty. Any exception is swallowed, and the preference then keeps its previous
     * value.
     */
    private void checkDevelopedCountry() {
        try {
            String countryCode = TemperatureUtils.getCountryCode(getApplicationContext());
            if (countryCode.isEmpty()) {
                countryCode = Locale.getDefault().getCountry();
            }
            if (!(countryCode.equals("US")
                    || countryCode.equals("AU")
                    || countryCode.equals("CH")
                    || countryCode.equals("NO")
                    || countryCode.equals("FI")
                    || countryCode.equals("SE")
                    || countryCode.equals("NL")
                    || countryCode.equals("KR")
                    || countryCode.equals("AT")
                    || countryCode.equals("IS")
                    || countryCode.equals("DK")
                    || countryCode.equals("EE")
                    || countryCode.equals("IE")
                    || countryCode.equals("IL")
                    || countryCode.equals("BE")
                    || countryCode.equals("FR")
                    || countryCode.equals("GB")
                    || countryCode.equals("JP")
                    || countryCode.equals("CA")
                    || countryCode.equals("NZ")
                    || countryCode.equals("DE")
                    || countryCode.equals("IE"))) {
                preferences.putBoolean("developed_country", false);
            } else {
                preferences.putBoolean("developed_country", true);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Both animators run linearly for 500 ms. Each frame writes the same integer to the label and
     * to its ring.
     */
    private void setupAnimators() {
        cpuAnimator = ValueAnimator.ofInt(0, cpuPercent);
        cpuAnimator.setInterpolator(new LinearInterpolator());
        cpuAnimator.setDuration(500);
        cpuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                mCpuTv.setText(animatedValue + "%");
                mCircularProgressBarCpu.setProgress(animatedValue);
            }
        });
        memoryAnimator = ValueAnimator.ofInt(0, memoryPercent);
        memoryAnimator.setInterpolator(new LinearInterpolator());
        memoryAnimator.setDuration(500);
        memoryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                mMemoryTv.setText(animatedValue + "%");
                mCircularProgressBarMemory.setProgress(animatedValue);
            }
        });
    }

    /**
     * Animates CPU and memory from the last shown value to the new reading, so the rings move
     * instead of jumping.
     */
    private void showNewestData() {
        DecimalFormat df = new DecimalFormat();
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        df.setDecimalFormatSymbols(decimalFormatSymbols);
        df.setGroupingUsed(false);
        df.setMaximumFractionDigits(0);
        df.setMinimumFractionDigits(0);
        // cpuUsage is a fraction, and the cast truncates: 0.347 becomes 34.
        int newCpuPercent = (int) (cpuUsage * 100);
        cpuAnimator.setIntValues(cpuPercent, newCpuPercent);
        cpuAnimator.start();
        cpuPercent = newCpuPercent;

        // Stays 0 if the memory read throws; the failure is only reported.
        float memory = 0f;
        try {
            memory = TemperatureUtils.getMemoryUsage(this);
        } catch (Exception e) {
            FirebaseCrash.report(new Exception("CPUActivity line 489 showNewestData"));
        }
        // The memory animation restarts only when the whole-percent value changes.
        if (lastMemory != (int) memory) {
            lastMemory = (int) memory;
            memoryAnimator.setIntValues(memoryPercent, (int) memory);
            memoryAnimator.start();
        }
        memoryPercent = (int) memory;
    }

    Thread coolingThread;
    /**
     * Creates the reader and the worker only once. Calling start() again on a thread that has
     * already started throws IllegalThreadStateException, which is caught below.
     */
    private void startCoolingThread() {
        if (temperatureSensor == null) {
            temperatureSensor = new TemperatureReader(CPUActivity.this);
        }
        if (coolingThread == null) {
            coolingTask = new Runnable() {
                @Override
                public void run() {
                    // The loop ends on the stopped flag, on an interrupt, or on the first
                    // exception. After it ends, the thread cannot be started again.
                    while (!stopped && !coolingThread.isInterrupted()) {
                        try {
                            double temp = temperatureSensor.readTemperature();
                            if (!SharedPrefs.getInstance(CPUActivity.this).getBoolean("temperature_exception", false)) {
                                // Weighted blend: sensor 50 and battery 30 give 50*0.3 + 30*0.7 =
                                // 36.
                                cpuTemperature = (float) ((temp) * 0.3 + batteryTemp * 0.7);
                            } else {
                                cpuTemperature = batteryTemp + random.nextInt(1);
                            }
                            // Every 10 steps pick a drift direction: always down within 30 s of cooling, else random
                            if (coolSteps <= 0) {
                                long coolStart = SharedPrefs.getInstance(CPUActivity.this).getLong("cool_start", 0L);
                                // Seconds left in a 30 s window after "cool_start". Integer
                                // division means 29.9 s elapsed still counts as inside the window.
                                if ((30 - (System.currentTimeMillis() - coolStart) / 1000) > 0) {
                                    coolState = CoolState.DECREASE;
                                } else {
                                    if (random.nextBoolean()) {
                                        coolState = CoolState.DECREASE;
                                    } else {
                                        coolState = CoolState.INCREASE;
                                    }
                                }
                                coolSteps = 10;
                            }

                            if (coolState == CoolState.DECREASE) {
                                // The offset is applied to a fresh base each pass, not
                                // accumulated. Over the ten passes after a reset it grows 0, 0.3,
                                // ..., 2.7.
                                cpuTemperature = (float) (cpuTemperature - (10 - coolSteps) * 0.3);
                            } else {
                                cpuTemperature = (float) (cpuTemperature + (10 - coolSteps) * 0.3);

                            }
                            coolSteps -- ;
                            cpuUsage = TemperatureUtils.getCpuUsage();
                            // Rounds to one decimal: 36.47 becomes 36.5.
                            cpuTemperature = Math.round(cpuTemperature*10)/10f;
                            updateTemperature(cpuTemperature, cpuUsage);

                        } catch (Exception e) {
                            // Any failure ends the loop for good.
                            FirebaseCrash.report(new Exception("ControlService bug 253 line "));
                            break;
                        }
                    }
                }
            };
            coolingThread = new Thread(coolingTask);
        }
        try {
            coolingThread.start();
        } catch (Exception e) {
            FirebaseCrash.log("onAnimationEnd bug 208 line");
        }

    }

    /**
     * Keeps batteryTemp current for the worker thread. Screen-off broadcasts also arrive here but
     * fall to the default branch.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case Intent.ACTION_BATTERY_CHANGED:
                    try {
                        Bundle extras = intent.getExtras();
                        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division
                        // truncates: 315 becomes 31. If the extra is missing, the exception is
                        // swallowed and the last value stays.
                        batteryTemp = ((int) extras.get(BatteryManager.EXTRA_TEMPERATURE)) / 10;
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called from the worker thread. Only fields are written here, and the views are updated later
     * in handleMessage on the main thread.
     */
    public void updateTemperature(float newTemperature, float newCpuUsage) {
        this.cpuUsage = newCpuUsage;
        temperature = newTemperature;
        uiHandler.sendEmptyMessage(1);
    }


    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // refresh temperature, and every few ticks CPU and memory
                case 1:
                    // Read on every tick, so a unit change takes effect without recreating the
                    // screen.
                    fahrenheit = !SharedPrefs.getInstance(CPUActivity.this).getBoolean("temperature_unit", true);
                    displayTemperature = mCPUPathView.setTemperature(temperature, fahrenheit);
                    Spannable temp;
                    if (fahrenheit) {
                        // The warning limit is always 40 °C, converted when Fahrenheit is shown.
                        warningThreshold = TemperatureUtils.celsiusToFahrenheit(40.0F);
                        displayTemperature = TemperatureUtils.celsiusToFahrenheit(displayTemperature);
                        temp = new SpannableString(displayTemperature + "\u02daF");
                    } else {
                        warningThreshold = 40;
                        temp = new SpannableString(displayTemperature + "\u02dac");
                    }
                    if (displayTemperature > warningThreshold) {
                        mTemperature.setTextColor(warning_red);
                        mTemperatureText.setTextColor(warning_red);
                        mTemperatureText.setText(R.string.cpu_main_unnormal_des);
                        mClearBtn.setText(R.string.cpu_cool_down_button_msg);
                        mClearBtn.setTextColor(warning_red);
                    } else {
                        mTemperature.setTextColor(white);
                        mTemperatureText.setTextColor(white);
                        mTemperatureText.setText(R.string.cpu_main_normal_des);
                        mClearBtn.setText(R.string.main_page_detect_overheating_btn);
                        mClearBtn.setTextColor(blue);
                    }

                    // The last two characters are the degree sign and unit letter, which get the
                    // small style. For "36.5˚c", indexes 0-4 are large and 4-6 are small.
                    temp.setSpan(new TextAppearanceSpan(CPUActivity.this, R.style.temperature_text), 0, temp.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    temp.setSpan(new TextAppearanceSpan(CPUActivity.this, R.style.temperature_text_small), temp.length() - 2, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTemperature.setText(temp);

                    if (tickCounter > 2) {
                        showNewestData();
                        tickCounter = 0;
                    } else {
                        tickCounter++;
                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * More than 3 minutes (180000 ms) since "clear_time" opens the clean screen with the current
     * temperature. Otherwise the result screen opens, with animAction chosen by whether 25 s have
     * passed since "cool_start".
     */
    void launchCleanScreen() {
        long lastCleaningTime = preferences.getLong("clear_time", 0L);
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastCleaningTime) > 180000L) {
            Intent intent = new Intent(CPUActivity.this, CleanActivity.class);
            intent.putExtra("temperature", temperature);
            startActivity(intent);
        } else {
            long lastCooledTime = preferences.getLong("cool_start", 0L);
            int animAction;
            if ((currentTime - lastCooledTime) > 25000L) {
                animAction = 98;
            } else {
                animAction = 99;
            }
            Intent intent = new Intent(CPUActivity.this, CoolResultActivity.class);
            intent.putExtra("animAction", animAction);
            startActivity(new Intent(intent));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("CPUActivity", "onCreate: ");
        // Set before anything else because checkDevelopedCountry and the install check below read
        // it.
        preferences = SharedPrefs.getInstance(this);
        AnalyticsTracker.logEvent("main_screen_visit");
        if (getIntent() != null && "notification_clean".equals(getIntent().getStringExtra("start"))) {
            Intent i = new Intent(getApplicationContext(), NotificationCleanerActivity.class);
            startActivity(i);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu);
        ButterKnife.bind(this);
        checkDevelopedCountry();
        fahrenheit = !preferences.getBoolean("temperature_unit", false);
        mMainTitle.setRightButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettingMenu.setVisibility(View.VISIBLE);
            }
        });
        setupAnimators();
        ControlService.start(CPUActivity.this);

        mClearBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onClicked(View v) {
                launchCleanScreen();
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery
        // temperature at once, before the cooling thread starts reading batteryTemp.
        registerReceiver(batteryReceiver, filter);

        startCoolingThread();

        long installed = preferences.getLong("installation_time");
        // 43200000 ms is 12 hours since "installation_time".
        if (System.currentTimeMillis() - installed > 43200000L && preferences.getBoolean("open_lock", true)) {
            findViewById(R.id.trigger_icon).setVisibility(View.VISIBLE);
        }

        // Placeholder ring values shown until the first refresh tick.
        mCircularProgressBarCpu.setProgress(20.00f);
        mCircularProgressBarMemory.setProgress(40.00f);
    }

    /**
     * Left empty without calling super, so no instance state is written for this screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        Logger.log("CPUActivity", "onDestroy: ");
        if (mCPUPathView != null) {
            mCPUPathView.stop();
        }
        try {
            if (coolingThread != null) {
                // Both the flag and the interrupt are checked by the worker loop.
                stopped = true;
                coolingThread.interrupt();
            }
        } catch (Exception e) {

        }
        EventBus.getDefault().unregister(this);
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        // Drops pending ticks so none reaches the views after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("CPUActivity", "onNewIntent");
        if (intent != null && "notification_clean".equals(intent.getStringExtra("start"))) {
            Intent i = new Intent(getApplicationContext(), NotificationCleanerActivity.class);
            startActivity(i);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("CPUActivity", "onPause: ");
        // Paired with restart() in onResume.
        if (mCPUPathView != null) {
            mCPUPathView.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCPUPathView != null) {
            mCPUPathView.restart();
        }
        mMainTitle.updateRedPointIcon();
        mSettingMenu.updateRedPoint();
    }

    /**
     * The worker switches between INCREASE and DECREASE; START is only the initial value.
     */
    enum CoolState {
        STOP,
        START,
        INCREASE,
        DECREASE,
        INSPECT
    }
}
