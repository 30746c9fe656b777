/*
 * Scans running processes on a background thread while a repeating scan animation plays, then
 * lists up to 15 non-system apps, highest score first, for the user to select. Results and every
 * timed step reach the main thread through CleanHandler, which dispatches on the message code. The
 * loader thread and the animation's repeat callback share the dataLoaded flag, so only one of them
 * fills processes. The deep clean button drives DeepCleanAnimView through the checked entries. The
 * force button, visible only up to API 23, uses an accessibility service and an overlay to open
 * each app's settings page in turn. Both paths end in finishClean, and onCleanFinished posts the
 * message that closes this screen and opens CoolResultActivity.
 */
package com.calmenix.supercooler.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsLogger;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.model.AppInfo;
import com.calmenix.supercooler.service.SettingAbService;
import com.calmenix.supercooler.ui.anim.CpuScanDrawable;
import com.calmenix.supercooler.ui.animator.RecyclerAnimator;
import com.calmenix.supercooler.ui.waveview.WaveView;
import com.calmenix.supercooler.ui.widget.DividerDecoration;
import com.calmenix.supercooler.ui.widget.RippleBackground;
import com.calmenix.supercooler.utils.AccessibilityUtils;
import com.calmenix.supercooler.utils.AnalyticsTracker;
import com.calmenix.supercooler.utils.DebouncedClickListener;
import com.calmenix.supercooler.utils.DimenUtils;
import com.calmenix.supercooler.utils.Logger;
import com.calmenix.supercooler.utils.ProcessListParser;
import com.calmenix.supercooler.utils.SharedPrefs;
import com.calmenix.supercooler.utils.TemperatureUtils;
import com.calmenix.supercooler.windowmanager.DeepCleanAnimView;
import com.calmenix.supercooler.windowmanager.KeyWatcherBroadcastReceiver;
import com.calmenix.supercooler.windowmanager.OverlayWindowHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Receives callbacks from the list adapter, the item animator, the deep clean view and the overlay
 * helper through the four interfaces it implements, and turns most of them into delayed handler
 * messages.
 */
public class CleanActivity extends AppCompatActivity implements MemoryCleanAdapter.SelectionListener, RecyclerAnimator.StepListener, DeepCleanAnimView.NormalCleanAnimEndListener, OverlayWindowHelper.OverlayListener {

    /**
     * Message codes for CleanHandler. Each is posted with sendEmptyMessage or its delayed form,
     * and onDestroy drops any still pending.
     */
    private static final int MSG_SHOW_RESULT = 1;
    private static final int MSG_SHOW_FINISH = 2;
    private static final int MSG_FORCE_STOP_STEP = 3;
    private static final int MSG_FORCE_STOP_DONE = 4;
    private static final int MSG_DEEP_CLEAN_STEP = 8;
    private static final int MSG_DEEP_CLEAN_DONE = 9;

    @BindView(R.id.app_bar)
    AppBarLayout app_bar;
    @BindView(R.id.main_title)
    MainTitle mMainTitle;
    @BindView(R.id.wave_view)
    WaveView mWaveView;
    @BindView(R.id.temperature_text)
    TextView mTemperatureText;
    @BindView(R.id.scan_anim_layout)
    RippleBackground mScanAnimLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.clear_button)
    Button mClearButton;
    @BindView(R.id.deep_clean_anim_view)
    DeepCleanAnimView mDeepCleanAnimView;
    @BindView(R.id.btn_clean_force)
    Button mBtnCleanForce;
    private MemoryCleanAdapter cleanAdapter;
    private CleanHandler handler;
    /**
     * Read and set both by the loader thread and by the scan animation's 6th repeat. Whichever
     * sees it false first takes over the loading, and the other skips it. onDestroy sets it too.
     */
    private boolean dataLoaded;
    /**
     * Makes onCleanFinished post MSG_SHOW_FINISH at most once, however many times it is called.
     */
    private boolean finishRequested = false;

    /**
     * Set as the top compound drawable of the scan layout's text, and its progress is driven by
     * scanAnimator.
     */
    private CpuScanDrawable temperatureAnim;
    /**
     * Read from the intent extras, or from prefs when the intent came from a shortcut.
     * updateTemperature treats 0 as no reading and shows 37 degrees instead.
     */
    private float temperature;   // 手机温度
    /**
     * Set when the force button had to send the user to accessibility settings, so that onResume
     * can retry startForceClean once the service is on.
     */
    private boolean waitingAccessibility;
    private KeyWatcherBroadcastReceiver keyWatcher;

    private AnimatorSet animatorSet;
    private ValueAnimator scanAnimator;

    private OverlayWindowHelper overlayHelper;
    /**
     * Filled by collectAppInfos or by the fallback loader. Both cleaning walks index into it with
     * currentIndex, and startForceClean removes the app's own entry from it before walking.
     */
    private List<AppInfo> processes;
    private boolean isFahrenheit;   // 华氏度
    /**
     * Recomputed on every updateTemperature call in the unit being shown, so the comparison never
     * mixes Celsius and Fahrenheit.
     */
    private float warningThreshold = 38.0f; // 温度上限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen("clean_screen_visit");
        // onCleanStep reads this flag and stops the force-stop chain while it is true. onDestroy
        // sets it back to true.
        SettingAbService.paused = false;
        setContentView(R.layout.activity_clean);
        // Binding must follow setContentView and come before initView, because initView uses the
        // bound views at once.
        ButterKnife.bind(this);

        // Created before initView, since initView starts the loader thread that posts
        // MSG_SHOW_RESULT to it.
        handler = new CleanHandler(this);
        // 安卓系统大于6.0则隐藏强制停止按钮
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mBtnCleanForce.setVisibility(View.GONE);
        }
        // 获取系统管理器
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageManager = getApplicationContext().getPackageManager();

        initView();

        // 清理按钮监听事件
        mClearButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onClicked(View v) {
                // Each accepted click restarts the deep clean animation and posts another first
                // step.
                startDeepClean();
            }
        });


    }

    /**
     * 初始化各种View，动画参数和适配器
     * 数据等
     */
    private void initView() {
        // 设置左上角返回按钮监听
        mMainTitle.setLeftButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 设置右上角监听
        mMainTitle.setRightButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CleanActivity.this, HelpWeb.class);
                // The started intent is a copy of the one built on the line above, with no extras
                // added.
                startActivity(new Intent(intent));
            }
        });
        // 扫描动画图标
        temperatureAnim = new CpuScanDrawable();
        temperatureAnim.initParams(this);
        ((TextView) mScanAnimLayout.findViewById(R.id.text)).setCompoundDrawables(null, temperatureAnim, null, null);
        // 设置适配器
        cleanAdapter = new MemoryCleanAdapter(new ArrayList<AppInfo>(), this, this);

        mRecyclerView.setAdapter(cleanAdapter);
        // 分割线
        mRecyclerView.addItemDecoration(new DividerDecoration(getResources(), R.color.rank_activity_divider_color, R.dimen.rank_activity_divider_height, LinearLayoutManager.VERTICAL));

        LinearLayoutManager llm = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(llm);

        // The item animator gets this activity as its StepListener.
        mRecyclerView.setItemAnimator(new RecyclerAnimator(this));
        // 设置间隔
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.appicon_grid_padding_left_right)));

        Bundle extras = getIntent().getExtras();
        // 获取温度
        if (extras != null) {
            // getFloat returns 0 when the extra is missing, and that 0 later shows as 37 degrees.
            temperature = extras.getFloat("temperature");

            if (extras.getBoolean("notification", false)) {
                AnalyticsTracker.trackEvent("notification", "notification_onclick");
                AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
                logger.logEvent("notification_onclick");
            }
            // The empty default keeps contains from seeing null. Any value containing "shortcut"
            // replaces the temperature with the stored battery value, or 37 if none is stored.
            if (extras.getString("shortcut", "").contains("shortcut")) {
                temperature = SharedPrefs.getInstance(this).getInt("BATTERY_TEMPERATURE_KEY", 37);
            }
        }

        // 添加滑动监听，显示或隐藏当前温度
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Hides the temperature text once the app bar's remaining height fits under the
                // title plus 27dp. For example, a range of 600px, an offset of -400, a 150px title
                // and 81px for 27dp give 200 <= 231, so the text is hidden.
                if (appBarLayout.getTotalScrollRange() + verticalOffset <= mMainTitle.getHeight() + DimenUtils.dpToPx(CleanActivity.this, 27f)) {
                    mTemperatureText.setVisibility(View.GONE);
                } else {
                    mTemperatureText.setVisibility(View.VISIBLE);
                }

            }
        });

        // Reset just before loading, so the loader thread and the animation can race for this flag
        // again.
        dataLoaded = false;
        // 开始加载数据
        startDataLoad();

    }


    /**
     * Starts the animation on the main thread first, so the sixth-repeat fallback is in place even
     * when the loader thread is slow or fails.
     */
    public void startDataLoad() {
        // 开始扫描
        startScanAnimation();
        //新线程加载数据，防止阻塞主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Assigned on the loader thread and read on the main thread by the handler. A
                // result that comes after the fallback load has run, or after onDestroy, is dropped.
                List<AppInfo> collected = collectAppInfos();
                if (!dataLoaded) {
                    dataLoaded = true;
                    processes = collected;
                    //为空则进行二次检测
                    if (processes == null || processes.size() == 0) {
                        // An empty scan falls back to the platform process APIs on this same
                        // background thread. That call posts MSG_SHOW_RESULT itself, after a
                        // one-second delay.
                        loadRunningProcesses();
                    } else {
                        handler.sendEmptyMessage(MSG_SHOW_RESULT);
                    }
                }
            }
        }).start();
    }

    // 扫描动画，重复到一定次数后补充加载数据或跳转结果页
    private void startScanAnimation() {

        // Runs 0 to 1 with an accelerating curve, once per second. A repeat count of 13 gives 14
        // cycles, about 14 seconds, unless the animator is cancelled first.
        scanAnimator = ValueAnimator.ofFloat(0, 1);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                temperatureAnim.setProgress(value);
            }
        });
        scanAnimator.setInterpolator(new AccelerateInterpolator());
        scanAnimator.setRepeatCount(13);
        scanAnimator.setDuration(1000);

        scanAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.log(TAG, "onAnimationEnd: animation");
                // onAnimationEnd also runs after cancel, so cancelling through setScanning hides
                // the layout here as well.
                mScanAnimLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // animRepeatCount starts at 1, so the k-th repeat sees k. At the 6th repeat, about
                // 6 s, the fallback load runs if no data has arrived. At the 12th, about 12 s, the
                // screen closes and the result page opens with animAction 97. showResults cancels
                // this animator once it has items to show, so later repeats do not fire.
                if (animRepeatCount == 12) {
                    finish();
                    Intent intent = new Intent(CleanActivity.this, CoolResultActivity.class);
                    intent.putExtra("animAction", 97);
                    startActivity(new Intent(intent));
                } else if (animRepeatCount == 6 && !dataLoaded) {
                    dataLoaded = true;
                    // This fallback runs on the main thread, unlike the loader thread's call.
                    loadRunningProcesses();
                }
                animRepeatCount++;
            }
        });
        scanAnimator.start();
    }

    /**
     * Counts onAnimationRepeat calls starting from 1, and is read and incremented only inside that
     * callback.
     */
    int animRepeatCount = 1;

    // 打开应用详情设置页
    private void openAppSettings(String packageName) {
        Logger.log(TAG, "showPackageDetail: ");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        this.startActivity(intent);
    }

    // 设置扫描动画是否可见
    private void setScanning(boolean animate) {
        if (animate) {
            mScanAnimLayout.setVisibility(View.VISIBLE);
            mScanAnimLayout.startRipple();
        } else {
            if (scanAnimator != null && scanAnimator.isRunning()) {
                scanAnimator.cancel();
                mScanAnimLayout.setVisibility(View.INVISIBLE);
            } else {
                mScanAnimLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 开始深度清理
     */
    private void startDeepClean() {
        // The listener must be set before the animation starts, so that onCleanSkip and
        // onAnimationDone reach this activity.
        mDeepCleanAnimView.setNormalCleanAnimEndListener(this);
        mDeepCleanAnimView.setVisibility(View.VISIBLE);
        mDeepCleanAnimView.startAnimation();
        // The first step runs 600 ms after the animation starts. It walks from the current value
        // of currentIndex, which the force-stop path shares.
        handler.sendEmptyMessageDelayed(MSG_DEEP_CLEAN_STEP, 600);
    }

    /**
     * Rebuilt from scratch on each collectAppInfos call and returned as its result.
     */
    List<AppInfo> allApps = null;

    // 解析进程列表，收集非系统应用
    private List<AppInfo> collectAppInfos() {
        allApps = new ArrayList<>(); // 结果APP
        String psString = TemperatureUtils.readProcessList();// 获取进程列表
        processRows = ProcessListParser.parse(psString);  // 分析进程列表

        // Columns used: 0 pid (a null here drops the row), 2 CPU with a "%" sign, 3 state, 4
        // thread count, 6 memory with an M/K/G suffix, 8 user, 9 package name. Rows owned by root,
        // radio, system or shell are skipped.
        for (int i = 0, max = processRows.size(); i < max; i++) {
            String[] columns = processRows.get(i);
            if (columns[0] == null) {
                continue;
            }
            String userName = columns[8];
            if (userName.equals("root") || userName.equals("radio") || userName.equals("system") || userName.equals("shell")) {
                continue;
            }
            String packageName = columns[9];

            // 检查是否存在
            ApplicationInfo applicationInfo;
            try {
                // 安装包信息
                applicationInfo = packageManager
                        .getApplicationInfo(packageName, 0);
                if (null == applicationInfo) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                for (int j = 0; j < allApps.size(); j++) {
                    if (allApps.get(j).user.equals(columns[8]) || allApps.get(j).packageName.equals(columns[9])) {
                        if (columns[2].replace("%", "").equals("0")) {
                            allApps.get(j).score += 2;
                        } else {
                            allApps.get(j).score += Integer.valueOf(columns[2].replace("%",""));
                        }
                        break;
                    }
                }
                continue;
            }


            AppInfo appInfo = new AppInfo();
            // System apps are skipped. The systemApp flag is set only on an object that is then
            // discarded.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                appInfo.systemApp = true;
                continue;
            }

            appInfo.packageName = columns[9];

            // Apps whose process name contains "com.jc." are left out.
            if (applicationInfo.processName.contains("com.jc.")) {
                continue;
            }

            appInfo.pid = Integer.parseInt(columns[0]);
            // The CPU column with its "%" sign removed becomes the score, so "12%" gives 12.
            appInfo.score = Integer.valueOf(columns[2].replace("%", ""));
            appInfo.state = columns[3];
            appInfo.threadCount = columns[4];

            //分析内存,截取数字

            long mem = 0;
            // The memory column has its suffix removed and is scaled. "45M" gives 1000*1024*45 =
            // 46,080,000, "512K" gives 512,000 and "1G" gives 1,048,576,000. A value with no
            // suffix stays 0.
            if (columns[6].indexOf("M") != -1) {
                mem = 1000 * 1024 * Long.parseLong(columns[6].replace("M", ""));
            } else if (columns[6].indexOf("K") != -1) {
                mem = 1000 * Long.parseLong(columns[6].replace("K", ""));
            } else if (columns[6].indexOf("G") != -1) {
                mem = 1000 * 1024 * 1024 * Long.parseLong(columns[6].replace("G", ""));
            }
            appInfo.memoryBytes = mem;
            appInfo.user = columns[8];
            appInfo.title = applicationInfo.loadLabel(packageManager).toString();
            allApps.add(appInfo);
        }

        return allApps;
    }

    // 按系统版本获取正在运行的应用（备用方案）
    private void loadRunningProcesses() {
        // processes can still be null here when the animation's sixth repeat calls this before the
        // loader thread has assigned it.
        if (processes == null) {
            processes = new ArrayList<>();
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            ActivityManager serviceManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service.
            List<ActivityManager.RunningServiceInfo> runningServices = serviceManager.getRunningServices(Integer.MAX_VALUE);
            if (runningServices != null && runningServices.size() != 0) {
                Random random = new Random();
                for (Iterator<ActivityManager.RunningServiceInfo> it = runningServices.iterator(); it.hasNext(); ) {
                    AppInfo appInfo = new AppInfo();
                    try {
                        ActivityManager.RunningServiceInfo info = it.next();
                        // The service's process name is used as the package name. A name such as
                        // "pkg:remote" fails the lookup, and the catch drops that entry.
                        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(info.process, 0);
                        appInfo.title = (String) applicationInfo.loadLabel(getPackageManager());
                        appInfo.packageName = info.process;
                        // Scores on this path are random in 0..14.
                        appInfo.score = random.nextInt(15);
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            appInfo.systemApp = true;
                        } else {
                            if (processes.size() < 15) {
                                processes.add(appInfo);
                            }


                        }
                    } catch (Exception e) {

                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<com.jaredrummler.android.processes.models.AndroidAppProcess> runningProcesses = com.jaredrummler.android.processes.AndroidProcesses.getRunningAppProcesses();
            for (int i = 0; i < runningProcesses.size(); i++) {
                AppInfo appInfo = new AppInfo();
                try {
                    ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(runningProcesses.get(i).getPackageName(), 0);
                    appInfo.title = (String) applicationInfo.loadLabel(getPackageManager());
                    appInfo.packageName = runningProcesses.get(i).getPackageName();
                    // The score is the part before the first ":" in the string form of the
                    // process's cpu cgroup. If that part is not an integer, the entry is dropped.
                    Object cpuGroup = runningProcesses.get(i).cgroup().getGroup("cpu");
                    appInfo.score = Integer.parseInt(cpuGroup.toString().split(":")[0].toString());
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        appInfo.systemApp = true;
                    } else {
                        if (processes.size() < 15) {
                            processes.add(appInfo);
                        }
                    }
                } catch (Exception e) {

                }
            }

        } else {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses(); //获取正在运行的进程包名
            Random random = new Random();
            for (Iterator<ActivityManager.RunningAppProcessInfo> iter = runningProcesses.iterator(); iter.hasNext(); ) {
                ActivityManager.RunningAppProcessInfo next = iter.next();
                // Every package name in pkgList is looked up on its own, so one process can add
                // several entries.
                String[] packageNames = next.pkgList; //返回值为包名数组,因为在安装的时候其是可以指定相同的sharedUserId
                for (int i = 0; i < packageNames.length; i++) {
                    AppInfo appInfo = new AppInfo();
                    try {
                        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageNames[i], 0);

                        appInfo.title = (String) applicationInfo.loadLabel(getPackageManager());
                        appInfo.packageName = packageNames[i];
                        appInfo.score = random.nextInt(15);
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            appInfo.systemApp = true;
                        } else {
                            if (processes.size() < 15) {
                                processes.add(appInfo);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Shows the results one second later, whichever branch ran.
        handler.sendEmptyMessageDelayed(MSG_SHOW_RESULT, 1000);
    }

    // 不保存界面状态
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
    }

    /**
     * If the accessibility service is enabled, registers the key watcher, shows the overlay and
     * starts the force-stop chain. If not, it opens accessibility settings and lets onResume
     * retry.
     */
    @OnClick(R.id.btn_clean_force)
    void startForceClean() {
        if (AccessibilityUtils.isServiceEnabled(getApplicationContext())) {
            SettingAbService.paused = false;
            overlayHelper = OverlayWindowHelper.getInstance();
            if (keyWatcher == null) {
                // Created once and registered on every call. onDestroy unregisters it.
                keyWatcher = new KeyWatcherBroadcastReceiver();
            }
            keyWatcher.register(getApplicationContext());
            try {
                // Removes only the first entry whose package contains the app's own package. If
                // processes is still null, the catch swallows the exception and no step is
                // scheduled.
                for (int i = 0; i < processes.size(); i++) {
                    if (processes.get(i).packageName.contains("com.calmenix.supercooler")) {
                        processes.remove(i);
                        break;
                    }
                }
                // Only a hidden overlay is shown and given this listener, so a second tap does not
                // add another.
                if (overlayHelper != null && !overlayHelper.isShowing()) {
                    overlayHelper.show(getApplicationContext());
                    overlayHelper.setListener(this);
                }
                // The first step runs after 50 ms and starts at currentIndex.
                handler.sendEmptyMessageDelayed(MSG_FORCE_STOP_STEP, 50);

            } catch (Exception e) {

            }
        } else {
            waitingAccessibility = true;
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // The settings screen is launched with FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    @Override
    public void onAnimationDone() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_DEEP_CLEAN_DONE, 20);
        }
    }

    @Override
    public void onCleanFinished() {
        if (!finishRequested) {
            finishRequested = true;
            handler.sendEmptyMessageDelayed(MSG_SHOW_FINISH, 300);
        }
    }

    /**
     * Position shared by both cleaning walks. It starts at 0, and this class only ever increases
     * it.
     */
    int currentIndex = 0;

    // 依次打开应用详情页以强制停止应用
    @Override
    public void onCleanStep() {
        if (handler != null) {
            try {
                if (SettingAbService.paused) {
                    return;
                }
                openAppSettings(processes.get(currentIndex).packageName);
                currentIndex++;
                handler.sendEmptyMessageDelayed(MSG_FORCE_STOP_STEP, 1500);
            } catch (Exception e) {
                handler.sendEmptyMessageDelayed(MSG_FORCE_STOP_DONE, 1000);
            }
        }
    }

    // 深度清理动画切换到下一个应用
    @Override
    public void onCleanSkip() {
        if (handler != null) {
            currentIndex++;
            handler.sendEmptyMessage(MSG_DEEP_CLEAN_STEP);
        }
    }

    @Override
    public void onBackPressed() {
        // While the overlay is showing, Back only hides it and keeps the activity.
        if (overlayHelper != null && overlayHelper.isShowing()) {
            overlayHelper.hide();
        } else {
            super.onBackPressed();
        }
    }

    private final int retryLimit = 3;
    PackageManager packageManager = null;
    ActivityManager activityManager = null;

    // 停止进程
    public void forceStop(String pkgName) {
        if (pkgName.indexOf(":") != -1)
            pkgName = pkgName.split(":")[0];

        try {
            activityManager.killBackgroundProcesses(pkgName);
            Runtime.getRuntime().exec(new String[]{"am", "force-stop", pkgName});
            // forceStopPackage is reached through reflection. The catch below absorbs a missing
            // method or a denied call.
            Method forceStopPackage = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(activityManager, pkgName);
        } catch (Exception ex) {
        }

    }

    private static String TAG = "CleanActivity";
    List<String[]> processRows = null;


    /**
     * Holds at most 15 entries. It is refilled on each showResults call and read by finishClean.
     */
    List<AppInfo> displayedApps = new ArrayList<>();

    /**
     * Drops "com.jc." packages and keeps the first 15 others in list order, then sorts them. An
     * empty outcome goes straight to the result page, with the same animAction 97 as the scan
     * timeout.
     */
    public void showResults(List<AppInfo> result) {
        displayedApps.clear();
        for (AppInfo app : result) {
            if (app.packageName.contains("com.jc.")) {
                continue;
            }
            // 最多显示15个
            if (displayedApps.size() < 15) {
                displayedApps.add(app);
            }
        }
        //all clean already
        if (displayedApps.size() == 0) {
            finish();
            Intent intent = new Intent(this, CoolResultActivity.class);
            intent.putExtra("animAction", 97);
            startActivity(new Intent(intent));
            return;
        }
        // Stopping the scan here is what keeps the twelfth-repeat branch from closing a screen
        // that already shows results.
        setScanning(false); //stop animation
        Collections.sort(displayedApps, new ScoreComparator());
        cleanAdapter.addItems(displayedApps);
    }

    /**
     * Sorts by descending score. For scores 3 and 9, compare returns 1, so the entry scored 9 goes
     * first. Equal scores keep their order, because Collections.sort is stable.
     */
    private class ScoreComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            AppInfo task1 = (AppInfo) lhs;
            AppInfo task2 = (AppInfo) rhs;
            return task1.score < task2.score ? 1
                    : ((task1.score == task2.score) ? 0 : -1);
        }

    }

    // 设置温度
    private void updateTemperature() {
        float temperature = this.temperature;
        // The "temperature_unit" pref defaults to true, which means Celsius. Only an explicit
        // false switches to Fahrenheit.
        isFahrenheit = !SharedPrefs.getInstance(this).getBoolean("temperature_unit", true);
        String suffix = "\u02daC  ";
        if (isFahrenheit) {
            warningThreshold = TemperatureUtils.toFahrenheit(38.0f);
            if (temperature == 0) {
                temperature = TemperatureUtils.toFahrenheit(37.0f);
            } else {
                temperature = TemperatureUtils.toFahrenheit(temperature);
            }
            suffix = "\u02daF  ";
        } else {
            warningThreshold = 38.0f;
            if (temperature == 0) {
                temperature = 37.0f;
            }
        }
        // Float string concatenation gives text such as "37.0", and its length later bounds the
        // styled span.
        final String temperatureSimple = "" + temperature;

        String temperatureStr = temperatureSimple + suffix;
        // For example, 39.5 in Celsius is above 38, so the warning text is appended and both
        // backgrounds turn red. The normal branch does not change the colors back.
        if (temperature > warningThreshold) {
            temperatureStr += getResources().getString(R.string.cpu_main_unnormal_des);
        } else {
            temperatureStr += getResources().getString(R.string.cpu_main_normal_des);
        }

        // 温度数值文字样式
        Spannable spannable = new SpannableString(temperatureStr);
        // The small text style covers only the number, not the unit or the description.
        spannable.setSpan(new TextAppearanceSpan(this, R.style.temperature_text_small), 0,
                temperatureSimple.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTemperatureText.setText(spannable);
        if (temperature > warningThreshold) {
            Logger.log(TAG, "initFont: 红");
            mMainTitle.setBackgroundColor(getResources().getColor(R.color.main_page_warning_red));
            mWaveView.setBackgroundColor(getResources().getColor(R.color.main_page_warning_red));
        } else {
            Logger.log(TAG, "initFont: 白");
        }
    }

    @Override
    public void onSelectionChanged(boolean selected) {
        // The clear button is enabled exactly when the adapter reports a selection.
        if (selected) {
            mClearButton.setEnabled(true);
        } else {
            mClearButton.setEnabled(false);
        }
    }

    // 结束清理
    void finishClean() {
        SharedPrefs.getInstance(this).putLong("clear_time", System.currentTimeMillis());
        if (displayedApps.size() == 0) {
            onCleanFinished();
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            for (int i = displayedApps.size() - 1; i >= 0; i--) {
                if (displayedApps.get(i).checked) {
                    forceStop(displayedApps.get(i).packageName);
                }
            }
        }
        cleanAdapter.clearItems();
    }

    @Override
    protected void onDestroy() {
        // A scan still running when the screen goes opens no result page afterwards.
        dataLoaded = true;
        if (handler!=null){
            // Removing every pending message stops both cleaning chains and any delayed result
            // display.
            handler.removeCallbacksAndMessages(null);
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        if (keyWatcher != null) {
            keyWatcher.unregister(getApplicationContext());
        }
        super.onDestroy();
        Logger.log(TAG, "onDestroy: ");
        // Set after super.onDestroy, so any later onCleanStep call stops at its paused check.
        SettingAbService.paused = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The temperature is redrawn on every resume, so a unit change made elsewhere shows on
        // return.
        updateTemperature();
        // Continues the force clean only if the earlier attempt had to wait for the user to enable
        // the accessibility service.
        if (waitingAccessibility && AccessibilityUtils.isServiceEnabled(getApplicationContext())) {
            waitingAccessibility = false;
            startForceClean();
        }
    }


    /**
     * The static class with a weak reference keeps delayed messages from holding the activity. A
     * message that arrives after the activity is collected is ignored.
     */
    private static class CleanHandler extends Handler {

        private WeakReference<CleanActivity> activityRef;

        public CleanHandler(CleanActivity act) {
            activityRef = new WeakReference<CleanActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            CleanActivity act = activityRef.get();
            if (act == null)
                return;
            switch (msg.what) {

                case MSG_SHOW_RESULT:
                    act.showResults(act.processes);
                    break;
                case MSG_SHOW_FINISH:
                    // Closes this screen and opens the result page without the animAction extra.
                    act.finish();
                    Intent intent = new Intent(act, CoolResultActivity.class);
                    act.startActivity(new Intent(intent));
                    break;
                case MSG_FORCE_STOP_DONE:
                    // Hides the overlay before finishClean, so the result flow is not covered.
                    if (act.overlayHelper != null && act.overlayHelper.isShowing()) {
                        act.overlayHelper.hide();
                    }
                    act.finishClean();
                    break;
                case MSG_DEEP_CLEAN_DONE:
                    act.mDeepCleanAnimView.stopAnimation();
                    act.finishClean();
                    break;
                case MSG_FORCE_STOP_STEP:
                    try {
                        // Steps through processes from currentIndex. Entries whose package
                        // contains com.google., com.facebook., com.android. or com.jc.supercooler,
                        // or that are system apps or unchecked, are passed over and the next step
                        // runs 10 ms later. For an eligible entry this only shows its icon and
                        // schedules nothing; the chain continues from onCleanStep, which opens the
                        // settings page and advances the index.
                        if (act.currentIndex < act.processes.size()) {
                            //not dangerous process
                            if (!act.processes.get(act.currentIndex).packageName.contains("com.google.")
                                    && !act.processes.get(act.currentIndex).packageName.contains("com.facebook.")
                                    && !act.processes.get(act.currentIndex).packageName.contains("com.android.")
                                    && !act.processes.get(act.currentIndex).systemApp
                                    && !act.processes.get(act.currentIndex).packageName.contains("com.jc.supercooler")
                                    && act.processes.get(act.currentIndex).checked) {
                                //tell user what we are doing
                                if (act.overlayHelper != null) {
                                    act.overlayHelper.showAppIcon(TemperatureUtils.getAppIcon(act.processes.get(act.currentIndex).packageName));
                                }
                            } else {
                                if (act.handler != null)
                                    act.handler.sendEmptyMessageDelayed(MSG_FORCE_STOP_STEP, 10);
                                act.currentIndex++;
                            }
                        } else {
                            // Past the last entry, the walk ends one second later.
                            act.handler.sendEmptyMessageDelayed(MSG_FORCE_STOP_DONE, 1000);
                        }
                    } catch (Exception e) {
                        // Any exception, such as processes being null, also ends the walk after
                        // one second.
                        act.handler.sendEmptyMessageDelayed(MSG_FORCE_STOP_DONE, 1000);
                    }

                    break;
                case MSG_DEEP_CLEAN_STEP:
                    try {
                        // Same walk for the deep clean path. Unchecked entries are skipped after 10
                        // ms. A checked entry's icon and name are shown, and the step waits for
                        // onCleanSkip to advance. Past the end, finishAnimation is called, which
                        // leads to onAnimationDone.
                        if (act.currentIndex < act.processes.size()) {
                            if (act.processes.get(act.currentIndex).checked) {
                                act.mDeepCleanAnimView.setImageDrawable(TemperatureUtils.getAppIcon(act.processes.get(act.currentIndex).packageName));
                                act.mDeepCleanAnimView.setAppName(act.processes.get(act.currentIndex).title);
                            } else {
                                if (act.handler != null) {
                                    act.handler.sendEmptyMessageDelayed(MSG_DEEP_CLEAN_STEP, 10);
                                }

                                act.currentIndex++;
                            }

                        } else {
                            // Past the last entry, control goes back to the view, which leads to
                            // onAnimationDone.
                            act.mDeepCleanAnimView.finishAnimation();
                        }
                    } catch (Exception e) {

                    }

                    break;

                default:
                    break;
            }
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpaceItemDecoration(int spacing) {
            // The spacing is in pixels, read from a dimension resource in initView.
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Every item gets a top offset of spacing, except where parent.getChildAdapterPosition(view) returns 0.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = spacing;
            }
        }
    }

}
