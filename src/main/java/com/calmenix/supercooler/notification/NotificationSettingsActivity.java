/*
 * Settings screen for the notification cleaner. It holds an on/off switch stored under
 * notification_cleaner_switch_key and a list of launchable apps shown through
 * NotificationSettingsAdapter. onCreate builds the views, starts a spinning loading indicator and
 * loads the app list on a new thread. loadAppData sorts the list so ignored apps come last, then
 * posts it to uiHandler as MSG_REFRESH. On the main thread, uiHandler swaps the list into appList,
 * refreshes the adapter, shows the list and stops the spinner. Turning the switch off also clears
 * the entries of a running monitor service.
 */
package com.calmenix.supercooler.notification;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.ui.widget.DividerDecoration;
import com.calmenix.supercooler.utils.AnalyticsTracker;
import com.calmenix.supercooler.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationSettingsActivity extends android.support.v7.app.AppCompatActivity  {
    /**
     * Shared with the adapter; the code here changes it only on the main thread, in handleMessage.
     */
    private List<NotificationAppItem> appList = new ArrayList<NotificationAppItem>();
    private NotificationSettingsAdapter adapter;
    private RecyclerView appsRecyclerView;
    private ImageView switchView;
    private FrameLayout maskView;
    private TextView statusText;
    private View loadingView;
    private ObjectAnimator loadingAnimator;

    private void initViews() {
        appsRecyclerView = (RecyclerView) findViewById(R.id.apps_list);
        switchView = (ImageView) findViewById(R.id.notification_cleaner_switch);
        statusText = (TextView) findViewById(R.id.switch_status);
        maskView = (FrameLayout) findViewById(R.id.fl_mask);
        loadingView = findViewById(R.id.loading);

        appsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new NotificationSettingsAdapter(getApplicationContext(), appList);
        appsRecyclerView.setAdapter(adapter);
        appsRecyclerView.addItemDecoration(new DividerDecoration(getResources(),
                R.color.notification_settings_divider_color,
                R.dimen.notification_settings_divider_height, LinearLayoutManager.VERTICAL));

        boolean enable = SharedPrefs.getInstance(getApplicationContext()).getBoolean(
                "notification_cleaner_switch_key", true);
        switchView.setImageResource(enable ? R.drawable.notification_switch_on
                : R.drawable.notification_switch_off);
        // The mask is visible only while the cleaner is off.
        maskView.setVisibility(enable ? View.GONE : View.VISIBLE);
        // The list stays invisible until the loaded data arrives in handleMessage.
        appsRecyclerView.setVisibility(View.INVISIBLE);
        if (enable) {
            statusText.setText(R.string.notification_settings_head_des_on);
        } else {
            statusText.setText(R.string.notification_settings_head_des_off);
        }
    }
    /**
     * Runs on the worker thread started in onCreate. It fills a list of its own; appList, which
     * the adapter shows, takes it and the adapter is refreshed only after MSG_REFRESH reaches the
     * handler.
     */
    private void loadAppData(){
        // The apps come in HashSet order, so only the split between ignored and not-ignored apps
        // is fixed by the sort below.
        HashSet<NotificationAppItem> tmpSet = NotificationUtils.getLaunchableApps(getApplicationContext());
        final Set<String> ignoredPackages =
                NotificationIgnoreList.getInstance(getApplicationContext())
                        .getIgnoredPackages();
        List<NotificationAppItem> loadedList = new ArrayList<NotificationAppItem>(tmpSet);

        // ignored apps are sorted after the others
        Collections.sort(loadedList, new Comparator<NotificationAppItem>() {
            @Override
            public int compare(NotificationAppItem lhs, NotificationAppItem rhs) {
                try {
                    if (lhs == null || rhs == null) {
                        return 1;
                    }
                    if (lhs == rhs) {
                        return 0;
                    }
                    // The comparator also marks items as ignored as it goes. An item that is never
                    // compared, as in a one-item list, keeps whatever ignored value it came with.
                    if (ignoredPackages.contains(lhs.packageName)){
                        lhs.ignored = true;
                    }
                    if (ignoredPackages.contains(rhs.packageName)){
                        rhs.ignored = true;
                    }
                    // For example, an ignored lhs against a non-ignored rhs gives 1, which puts
                    // lhs after rhs. Equal flags give 0, and since Collections.sort is stable,
                    // those items keep their relative order.
                    if (lhs.ignored != rhs.ignored) {
                        return lhs.ignored?1:-1;
                    }
                }catch (Exception e){
                }
                return 0;

            }
        });
        Log.d("NotificationSActivity", "initData: id"+Thread.currentThread().getId());
        // Hands the list to the main thread instead of changing appList from this worker thread.
        uiHandler.obtainMessage(MSG_REFRESH, loadedList).sendToTarget();
    }
    /**
     * Spins loadingView one full turn per second and repeats until it is ended in handleMessage or
     * onDestroy.
     */
    private void startLoadingAnimation() {
        loadingAnimator = ObjectAnimator.ofPropertyValuesHolder(loadingView,
                PropertyValuesHolder.ofFloat(View.ROTATION, 0, 360));
        loadingAnimator.setDuration(1000);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatMode(ObjectAnimator.RESTART);
        loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        loadingAnimator.start();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings_layout);
        final NotificationMainTitle mainTitle = (NotificationMainTitle) findViewById(R.id.main_title);
        mainTitle.setLeftButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationSettingsActivity.this.finish();
            }
        });
        initViews();
        findViewById(R.id.notification_cleaner_switch_container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.trackEvent("notification_cleaner_settings", "notification_cleaner_settings_switch");
                        // enable is the state before the tap, and the stored value becomes its
                        // inverse.
                        final boolean enable = SharedPrefs.getInstance(getApplicationContext())
                                .getBoolean("notification_cleaner_switch_key", true);
                        SharedPrefs.getInstance(getApplicationContext()).putBoolean(
                                "notification_cleaner_switch_key", !enable);
                        switchView.setImageResource(!enable ? R.drawable.notification_switch_on
                                : R.drawable.notification_switch_off);
                        maskView.setVisibility(!enable ? View.GONE : View.VISIBLE);
                        if (!enable) {
                            statusText.setText(R.string.notification_settings_head_des_on);
                        } else {
                            statusText.setText(R.string.notification_settings_head_des_off);
                        }
                        if (NotificationMonitorService.getInstance() != null) {
                            // When this tap turns the cleaner off, the running service's entries
                            // are cleared, which also cancels its monitor notification.
                            if (enable) {
                                NotificationMonitorService.getInstance().clearAll();
                            }
                        }

                    }
                });
        startLoadingAnimation();
        // App loading runs off the main thread, and its result returns only through uiHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAppData();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingAnimator != null && loadingAnimator.isRunning()){
            loadingAnimator.end();
        }
        // Drops a pending refresh so it is not handled after the activity is destroyed.
        uiHandler.removeMessages(MSG_REFRESH);
    }

    private final static int MSG_REFRESH = 1;
    @Override
    protected void onResume() {
        super.onResume();
        // May run before the loaded data arrives, while appList is still empty.
        adapter.refresh();
    }

    /**
     * Handler(Callback) binds to the looper of the thread that creates the activity, which is the
     * main thread, so handleMessage runs there.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_REFRESH:
                    Log.d("NotificationSActivity", "handleMessage: id"+Thread.currentThread().getId());
                    loadingView.setVisibility(View.GONE);
                    appList.clear();
                    // msg.obj is the sorted list from loadAppData; its items are copied into
                    // appList, the list the adapter holds.
                    appList.addAll((List<NotificationAppItem>) msg.obj);
                    adapter.refresh();
                    appsRecyclerView.setVisibility(View.VISIBLE);
                    if (loadingAnimator != null && loadingAnimator.isRunning()){
                        loadingAnimator.end();
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        }
    });

}
