/*
 * Watches every posted notification while the cleaner switch is on. It takes the clearable ones
 * from packages that are not on the ignore list. Each taken notification is stored as a
 * NotificationEntry at the head of entries, its package is added to packageNames, and the original
 * is cancelled from the status bar. After each change the service redraws its own ongoing
 * notification. That notification shows up to five app icons and the entry count; tapping it opens
 * the clean screen, and its edit area opens settings. getInstance() returns the running service
 * between onCreate and onDestroy, so activities can read, remove or clear entries.
 */
package com.calmenix.supercooler.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.crash.FirebaseCrash;
import com.calmenix.supercooler.CPUActivity;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.utils.Logger;
import com.calmenix.supercooler.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationMonitorService extends NotificationListenerService {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running.
     */
    private static NotificationMonitorService instance;

    public static NotificationMonitorService getInstance() {
        return instance;
    }

    private NotificationManager notificationManager;
    private Notification monitorNotification;
    private RemoteViews notificationView;

    /**
     * Newest first, because new entries are inserted at index 0; one package may have several
     * entries.
     */
    private ArrayList<NotificationEntry> entries = new ArrayList<NotificationEntry>();
    /**
     * Distinct packages with at least one stored entry; removeEntry drops a package only when its
     * last entry goes.
     */
    private HashSet<String> packageNames = new HashSet<String>();

    /**
     * Reads the secure setting that lists enabled listeners as colon-separated flattened component
     * names, such as "pkg/.Cls:other/.L". It returns true when any of those names belongs to this
     * app's package. An empty or missing setting gives false.
     */
    public static boolean isListenerEnabled(Context context) {
        String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(enabledNotificationListeners)) {
            String packageName = context.getPackageName();
            final String[] names = enabledNotificationListeners.split(":");
            for (int i = 0; i < names.length; i++) {
                // A name that does not parse gives null and is skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (cn.getPackageName().equals(packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void openListenerSettings(Context context) {
        final Intent intent = new Intent(
                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any failure to start the settings screen, such as no activity handling the action, is
        // swallowed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    private PendingIntent createCleanIntent(Context context) {
        Intent intent = new Intent(context, CPUActivity.class);
        intent.putExtra("start", "notification_clean");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 2004 keeps this PendingIntent apart from the settings one (2005), and
        // FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
        return PendingIntent.getActivity(
                context,
                2004,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createSettingsIntent(Context context) {
        Intent intent = new Intent(context, NotificationSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(
                context,
                2005,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Rebuilds the monitor notification from packageNames, or cancels it when no package is left.
     * The Notification is created once and reused; the RemoteViews is made anew on each call and
     * set on it, so its actions and bitmaps do not pile up from one update to the next.
     */
    private void updateNotification() {
        notificationView = new RemoteViews(getPackageName(), R.layout.notification_monitor_layout);
        // A tap on the edit area opens the settings activity, while a tap on the rest opens the
        // clean screen.
        notificationView.setOnClickPendingIntent(R.id.notification_edit_container, createSettingsIntent(getApplicationContext()));
        if (monitorNotification == null) {
            // Ongoing with maximum priority, so the user cannot swipe it away; only
            // cancel(NOTIFICATION_ID) removes it.
            monitorNotification =  new NotificationCompat.Builder(getApplicationContext()).setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(true)
                    .setContentIntent(createCleanIntent(getApplicationContext()))
                    .setContent(notificationView)
                    .setSmallIcon(R.drawable.notification_cleaner_icon).build();
        }
        monitorNotification.contentView = notificationView;

        // Every slot starts empty; those past the package count stay so.
        notificationView.setImageViewBitmap(R.id.app_one, null);
        notificationView.setImageViewBitmap(R.id.app_two, null);
        notificationView.setImageViewBitmap(R.id.app_three, null);
        notificationView.setImageViewBitmap(R.id.app_four, null);
        notificationView.setImageViewBitmap(R.id.app_five, null);
        // For example, 3 packages fill 3 slots. With 7 packages, four slots get app icons and the
        // fifth gets the "more" icon; with exactly 5, all five get app icons.
        int count = Math.min(FIVE_ICON, packageNames.size());

        if (count>0) {
            Log.d("MonitorService", "showMonitorNotification: "+count);
            final Iterator<String> iterator = packageNames.iterator();
            int index = 0;
            // the fifth slot shows a "more" icon instead of an app icon when more packages follow
            while (iterator.hasNext()) {
                switch (index) {
                    case 0:notificationView.setImageViewBitmap(R.id.app_one,loadAppIcon(iterator.next()));break;
                    case 1:notificationView.setImageViewBitmap(R.id.app_two, loadAppIcon(iterator.next()));break;
                    case 2:notificationView.setImageViewBitmap(R.id.app_three, loadAppIcon(iterator.next()));break;
                    case 3:notificationView.setImageViewBitmap(R.id.app_four, loadAppIcon(iterator.next()));break;
                    // Reached only when count is 5. With more than five packages the iterator is
                    // not advanced here, which is harmless because index then reaches count and
                    // the loop stops.
                    case 4:if (packageNames.size() > FIVE_ICON) {notificationView.setImageViewResource(R.id.app_five, R.drawable.notification_more);}
                        else {notificationView.setImageViewBitmap(R.id.app_five, loadAppIcon(iterator.next()));}break;
                }
                index++;
                // Stops after count slots, so at most five are filled even when more packages
                // remain.
                if (index == count) {
                    break;
                }
            }
            // The number shown counts entries, not packages; for example, three notifications from
            // two apps show " 3".
            notificationView.setTextViewText(R.id.notification_nums, " "+entries.size());
            notificationManager.notify(NOTIFICATION_ID, monitorNotification);
        } else {
            // With no package left, the monitor notification is cancelled. If the manager is null,
            // as after onDestroy, it is fetched again so the cancel can still be made.
            if (null!= notificationManager){
                try {
                    notificationManager.cancel(NOTIFICATION_ID);
                } catch (Exception e) {
                }
            }else {
                try {
                    if (null!= getApplicationContext()){
                        notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                                Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(NOTIFICATION_ID);
                    }
                }catch (Exception e){
                    // A failure on this path is reported through FirebaseCrash instead of being
                    // swallowed silently.
                    FirebaseCrash.report(new Exception("NotificationService bug 278 line"));
                }

            }
        }
    }


    /**
     * Draws the drawable at its intrinsic size into a new bitmap. It uses ARGB_8888 when the
     * drawable may be transparent and RGB_565 when it is opaque.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bmp =
                Bitmap.createBitmap(
                        w,
                        h,
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565);
        Canvas canvas = new  Canvas(bmp);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Returns null when the package is not installed, which leaves that icon slot empty.
     */
    public Bitmap loadAppIcon(String pkgName) {
        PackageManager pm = getApplicationContext().getPackageManager();
        Bitmap bitmap = null;
        try {
            bitmap = drawableToBitmap(
                    pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return bitmap;
    }

    /**
     * Removes the entry at position, then drops its package from packageNames only if no remaining
     * entry shares it, then redraws. A position past the end removes nothing but still redraws. An
     * entry with no notification returns at once, with neither removal nor redraw.
     */
    public void removeEntry(int position) {
        if (entries.size()>position) {
            if (entries.get(position).notification==null){
                return;
            }
            final String pkgName = entries.get(position).notification.getPackageName();
            entries.remove(position);
            boolean delete = true;
            // For example, removing one of two entries from the same app keeps the package, and
            // removing the last one drops it.
            for (NotificationEntry e:entries){
                if (e.notification==null){
                    continue;
                }
                final String tPkgName = e.notification.getPackageName();
                if (tPkgName!=null && pkgName!=null && pkgName.equals(tPkgName)){
                    delete = false;
                    break;
                }
            }
            if (delete){
                packageNames.remove(pkgName);
            }
        }
        updateNotification();
    }

    public List<NotificationEntry> getEntries() {
        return entries;
    }

    /**
     * Empties both collections; updateNotification then sees no package and cancels the monitor
     * notification.
     */
    public void clearAll() {
        entries.clear();
        packageNames.clear();
        updateNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("MonitorService","onCreate");
        instance = this;
        // Fetched once here and used by updateNotification for every notify and cancel.
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops all captured entries and removes the monitor notification, swallowing any failure
        // of the cancel.
        entries.clear();
        packageNames.clear();
        try {
            notificationManager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
        }
        instance = null;
        notificationManager = null;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            // The switch counts as on when it has never been stored; when it is off, posted
            // notifications are left untouched.
            if (SharedPrefs.getInstance(getApplicationContext()).getBoolean(
                    "notification_cleaner_switch_key", true)) {
                Set<String> ignores =
                        NotificationIgnoreList.getInstance(getApplicationContext())
                                .getIgnoredPackages();
                // A null set is treated as empty, so every package counts as not ignored.
                if (ignores == null) {
                    ignores = new HashSet<String>();
                }
                if (!ignores.contains(sbn.getPackageName())) {
                    // Only notifications the user could clear are taken, so ongoing ones, such as
                    // this service's own monitor notification, are never captured.
                    if (sbn.isClearable()) {

                        Notification notification = sbn.getNotification();
                        Bundle extras = notification.extras;

                        Log.d("MonitorService", "onNotificationPosted: " + sbn);
                        // A notification whose id and package match a stored entry counts as an
                        // update. It is not stored again, but it is still redrawn and cancelled
                        // below.
                        boolean needAdd = true;
                        if (entries.size()>0) {
                            for (NotificationEntry e:entries) {
                                if (e.notification==null){
                                    continue;
                                }
                                int keptId = e.notification.getId();
                                int postedId = sbn.getId();
                                if (keptId == postedId && e.notification.getPackageName().equals(sbn.getPackageName())){
                                    needAdd = false;
                                    break;
                                }
                            }
                            if (needAdd) {
                                NotificationEntry entry = new NotificationEntry();
                                entry.notification = sbn;
                                packageNames.add(sbn.getPackageName());
                                entries.add(0,entry);
                            }
                        } else {
                            NotificationEntry entry = new NotificationEntry();
                            entry.notification = sbn;
                            entries.add(0,entry);
                            packageNames.add(sbn.getPackageName());
                        }
                        updateNotification();
                        Log.d("MonitorService", "onNotificationPosted: " + sbn.getTag());
                        // From API 21 the key identifies the notification; older versions cancel
                        // by package, tag and id.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cancelNotification(sbn.getKey());
                        } else {
                            cancelNotification(sbn.getPackageName(),sbn.getTag(),sbn.getId());
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing, so the cancellation made in onNotificationPosted leaves the stored entry in
     * place.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {

    }

    /**
     * Id of the monitor notification, used for every notify and cancel call.
     */
    private static final int NOTIFICATION_ID = 200;
    /**
     * Number of icon slots in the monitor layout; it caps count in updateNotification.
     */
    private static final int FIVE_ICON = 5;
}
