/*
 * Builds a menu of six rows, each inflated from setting_menu_item_view and tagged with an id that
 * one click listener switches on to open settings, share a link, send feedback email, open the
 * notification cleaner, show a rate dialog or broadcast a launcher shortcut request. A click on
 * any row, or any touch reaching the view itself, hides the menu. A red dot on the notification
 * row shows while red_point_once is true; share and notification clicks, updateRedPoint and an
 * EmptyMarker event from EventBus take part in clearing it. The view registers with EventBus when
 * built and unregisters when detached.
 */
package com.calmenix.supercooler.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crash.FirebaseCrash;
import com.calmenix.supercooler.CPUActivity;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.dialog.RateUsDialog;
import com.calmenix.supercooler.event.EmptyMarker;
import com.calmenix.supercooler.event.StringHolder;
import com.calmenix.supercooler.notification.NotificationCleanerActivity;
import com.calmenix.supercooler.notification.NotificationGuideActivity;
import com.calmenix.supercooler.notification.NotificationMonitorService;
import com.calmenix.supercooler.notification.NotificationSettingsActivity;
import com.calmenix.supercooler.share.ShortcutActivity;
import com.calmenix.supercooler.ui.widget.MaterialRippleLayout;
import com.calmenix.supercooler.utils.AnalyticsTracker;
import com.calmenix.supercooler.utils.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingMenuView extends FrameLayout {
    /**
     * Parallel with menuTitles: index i gives the i-th row's tag and title, so the arrays must
     * keep the same length and order, and each tag must match a case in menuClickListener.
     */
    private int[] menuIds = {1, 2, 3, 4, 5, 6};
    private int[] menuTitles = {R.string.settings_page_title,
            R.string.menu_share,
            R.string.menu_feedback,
            R.string.menu_clean_notification,
            R.string.rate_us,
            R.string.add_shortcut
    };
    private LinearLayout menuArea;
    /**
     * Row most recently clicked; the EmptyMarker handler looks for the red dot inside it.
     */
    private View lastClickedView = null;
    /**
     * Stays null unless the notification row showed its dot when the view was built.
     */
    private ImageView redPointView;

    public SettingMenuView(Context context) {
        super(context);
        initView(context);
    }

    public SettingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SettingMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        EventBus.getDefault().register(this);
        LayoutInflater.from(context).inflate(R.layout.setting_menu_view, this);
        menuArea = (LinearLayout) findViewById(R.id.menu_area);
        for (int i = 0; i < menuIds.length; i++) {
            LayoutInflater.from(context).inflate(R.layout.setting_menu_item_view, menuArea);
            // Inflating into menuArea appends the row and returns menuArea, so the new row is its
            // last child. The casts need the item layout to be a MaterialRippleLayout around a
            // RelativeLayout whose first child is the title TextView and second the red-dot
            // ImageView.
            MaterialRippleLayout ripple = (MaterialRippleLayout) menuArea.getChildAt(menuArea.getChildCount() - 1);
            RelativeLayout relativeLayout = (RelativeLayout) ripple.getChildAt(0);
            relativeLayout.setTag(menuIds[i]);
            relativeLayout.setOnClickListener(menuClickListener);
            TextView textView = (TextView) relativeLayout.getChildAt(0);
            textView.setText(menuTitles[i]);
            // Index 3 is the fourth row, tag 4, the notification entry; its dot shows while
            // red_point_once still has its default true.
            if(i == 3 && SharedPrefs.getInstance(getContext()).getBoolean("red_point_once",true)) {
                redPointView = (ImageView) relativeLayout.getChildAt(1);
                redPointView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateRedPoint(){
        // Hides the dot only after the preference is off and only if one was shown at build time.
        if(!SharedPrefs.getInstance(getContext()).getBoolean("red_point_once",true) && redPointView != null) redPointView.setVisibility(View.GONE);
    }

    OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the Integer tag set in initView.
            int menuFunctionTag = (Integer) v.getTag();
            // The menu closes before any action runs.
            setVisibility(View.GONE);
            lastClickedView = v;
            switch (menuFunctionTag) {
                case 1:
                    openSettings();
                    break;
                case 2:
                    // Clears the preference only; the visible dot stays until updateRedPoint or an
                    // EmptyMarker event hides it.
                    SharedPrefs.getInstance(getContext()).putBoolean("red_point_once",false);
                    AnalyticsTracker.trackEvent("setting", "setting_share");
                    EventBus.getDefault().post(new StringHolder("setting_share"));
                    shareApp();
                    break;
                case 3:
                    AnalyticsTracker.trackEvent("setting", "setting_feedback");
                    sendFeedback();
                    break;
                case 4:
                    AnalyticsTracker.trackEvent("setting", "menu_notification_item_onclick");
                    AppEventsLogger.newLogger(getContext().getApplicationContext()).logEvent("menu_notification_item_onclick");
                    SharedPrefs.getInstance(getContext()).putBoolean("red_point_once",false);
                    // Notification listener services need API 18 or later; older devices get a
                    // toast instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        openNotificationCleanerActivity();
                    } else {
                        Toast.makeText(getContext(), "Does not support the current phone", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    AnalyticsTracker.trackEvent("setting", "setting_rate_us");
                    new RateUsDialog(getContext()).show();
                    break;
                case 6:
                    try{
                        // Asks the launcher through the INSTALL_SHORTCUT broadcast for a
                        // home-screen icon that starts ShortcutActivity; any exception is
                        // swallowed, so a failure is silent.
                        Intent installShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        String shortcutName = getResources().getString(R.string.shortcut_name);
                        //快捷方式名称
                        Intent shortcutIntent = new Intent(getContext(), ShortcutActivity.class);
                        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
                        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getContext(), R.mipmap.ic_shortcut); //获取快捷键的图标
                        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconRes);
                        shortcutIntent.putExtra("shortcut","shortcut1");
                        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                        getContext().sendBroadcast(installShortcutIntent);
                    } catch (Exception e){

                    }
                    break;
            }
        }
    };

    /**
     * Checks, in order, that listener access is granted, that notification_cleaner_switch_key is
     * on (default true) and that the service instance exists. With all three and at least one
     * entry it opens the cleaner, with no entries the settings screen; every other case opens the
     * guide, adding from=menu_notification only when the switch preference is off.
     */
    private void openNotificationCleanerActivity() {
        Log.d("SettingMenuView", "openNotificationCleanerActivity: ");
        if (NotificationMonitorService.isListenerEnabled(getContext().getApplicationContext())) {
            if (SharedPrefs.getInstance(getContext().getApplicationContext()).getBoolean("notification_cleaner_switch_key", true)) {
                if (NotificationMonitorService.getInstance() != null) { // connected
                    if (NotificationMonitorService.getInstance().getEntries().size() > 0) {
                        getContext().startActivity(new Intent(getContext().getApplicationContext(), NotificationCleanerActivity.class));
                    } else {
                        // open属于启动，但目前没有消息存在
                        getContext().startActivity(new Intent(getContext().getApplicationContext(), NotificationSettingsActivity.class));
                    }
                } else {
                    getContext().startActivity(new Intent(getContext().getApplicationContext(), NotificationGuideActivity.class));
                }
            } else {
                Intent intent = new Intent(getContext().getApplicationContext(), NotificationGuideActivity.class);
                intent.putExtra("from", "menu_notification");
                getContext().startActivity(intent);
            }
        } else {
            getContext().startActivity(new Intent(getContext().getApplicationContext(), NotificationGuideActivity.class));
        }
    }

    private void shareApp() {
        String shareText = "https://share.example/app";
        String title = getContext().getString(R.string.menu_share) + " " + getContext().getString(R.string.app_name);
        // The cast needs this view's context to be a CPUActivity; the chooser title joins the
        // share and app-name strings with a space.
        ShareCompat.IntentBuilder.from((CPUActivity) getContext())
                .setText(shareText)
                .setType("text/plain")
                .setChooserTitle(title)
                .startChooser();
    }

    private void openSettings() {
        Context context = getContext();
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sends a mailto SENDTO intent through a chooser; the subject carries the SDK level and device
     * model, so on SDK 23 it contains sdk:23. Any exception is reported to Firebase Crash instead
     * of propagating.
     */
    private void sendFeedback() {
        Context context = getContext();
        try {
            String[] email = {"feedback@mail.example"};
            Uri uri = Uri.parse("mailto:" + email[0]);
            StringBuilder subject = new StringBuilder();
            subject.append("Feedback for Super Cooler");
            subject.append(" (");
            subject.append("Version:1");
            subject.append(",");
            subject.append("sdk:" + Build.VERSION.SDK_INT);
            subject.append(",");
            subject.append("Phone model:" + Build.MODEL);
            subject.append(")");
            Intent intent=new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedback));
            context.startActivity(Intent.createChooser(intent, getResources().getString(R.string.email_context)));
        } catch (Exception e) {
            FirebaseCrash.report(new Exception("SettingMenuView bug 187 line"));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setVisibility(View.GONE);
        return true;
    }

    /**
     * Runs on the main thread because it changes a view. It needs a row to have been clicked
     * first, since lastClickedView starts null, and that row's layout must hold a red_point view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void redPointEventBus(EmptyMarker emptyMarker){
        Log.d("SettingMenuView","redPointEventBus: ");
        lastClickedView.findViewById(R.id.red_point).setVisibility(View.INVISIBLE);
        SharedPrefs.getInstance(getContext()).putBoolean("red_point_once",false);
    }
}
