/*
 * Robolectric tests for NotificationMonitorService, plus static helpers that the other
 * notification tests import. Before each test the ignore-list singleton is cleared, two launchable
 * apps are installed and the service is created, bound and told it is connected; after each test
 * it is destroyed and the singleton cleared again. post() puts a notification into the shadow's
 * active set before handing it to the service, so getActiveNotifications shows which ones the
 * service cancelled. The monitor notification is read back under id 200, and its RemoteViews are
 * inflated to check the count text and the app icons.
 */
package com.calmenix.supercooler.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.drawable.*;
import android.service.notification.*;
import android.view.*;
import android.widget.*;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.utils.SharedPrefs;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NotificationMonitorService> controller;
    private NotificationMonitorService service;

    /** The app's singletons outlive one test's application and preferences. */
    static void freshSingletons() {
        // Clearing the static "instance" makes the next lookup build a fresh list from the current
        // test's preferences.
        ReflectionHelpers.setStaticField(NotificationIgnoreList.class, "instance", null);
    }

    /** An installed app with a launcher activity. */
    static void install(Application app, String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label set here is the app name rows show; flags lets a caller mark the app
        // FLAG_SYSTEM.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The MAIN/LAUNCHER filter makes the package count as launchable, which the settings list
        // needs.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** A notification as the system hands it to the listener; it opens action "open.<id>". */
    static StatusBarNotification sbn(Application app, String pkg, int id, String title, int flags) {
        // Using the id as request code keeps each PendingIntent distinct, and the action
        // "open.<id>" shows which one was sent.
        PendingIntent open = PendingIntent.getActivity(app, id, new Intent("open." + id),
                PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification.Builder(app).setSmallIcon(android.R.drawable.star_on)
                .setContentTitle(title).setContentText("text " + id).setContentIntent(open).build();
        n.flags |= flags;
        // The post time is id hours in milliseconds, e.g. id 2 gives 7,200,000, so later ids count
        // as newer.
        return new StatusBarNotification(pkg, pkg, id, null, 10000, 0, 0, n,
                android.os.Process.myUserHandle(), 3_600_000L * id);
    }

    static void post(NotificationMonitorService service, StatusBarNotification n) {
        // Adding to the active set first lets a cancel by the service show up as a removal.
        shadowOf(service).addActiveNotification(n);
        service.onNotificationPosted(n);
    }

    static Notification monitorNotification(Application app) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(200);
    }

    static Object icon(View shown, int id) {
        // Returns the bitmap behind an icon slot in the inflated monitor layout; the tests expect
        // null for a slot with no app.
        return ((BitmapDrawable) ((ImageView) shown.findViewById(id)).getDrawable()).getBitmap();
    }

    @Before
    public void start() {
        freshSingletons();
        install(app, "com.example.chat", "Chat", 0);
        install(app, "com.example.mail", "Mail", 0);
        controller = Robolectric.buildService(NotificationMonitorService.class).create().bind();
        service = controller.get();
        service.onListenerConnected();
    }

    @After
    public void stop() {
        controller.destroy();
        freshSingletons();
    }

    void post(String pkg, int id, int flags) {
        post(service, sbn(app, pkg, id, "t", flags));
    }

    @Test
    public void collectsClearableNotificationsNewestFirst() {
        post("com.example.chat", 1, 0);
        post("com.example.mail", 2, 0);
        post("com.example.chat", 3, 0);

        assertEquals(3, service.getEntries().size());
        // Entries are newest first, and the active set is empty because every kept notification
        // was cancelled from the shade.
        assertEquals(3, service.getEntries().get(0).notification.getId());
        assertEquals(1, service.getEntries().get(2).notification.getId());
        assertEquals(0, service.getActiveNotifications().length);

        Notification monitor = monitorNotification(app);
        assertTrue((monitor.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View shown = monitor.contentView.apply(app, new FrameLayout(app));
        // The count text has a leading space. Two apps give two icons and the third slot stays
        // empty, so the two chat notifications share one icon.
        assertEquals(" 3", ((TextView) shown.findViewById(R.id.notification_nums)).getText().toString());
        assertNotNull(icon(shown, R.id.app_one));
        assertNotNull(icon(shown, R.id.app_two));
        assertNull(icon(shown, R.id.app_three));
    }

    @Test
    public void keepsNothingIgnoredUnclearableOrSwitchedOff() {
        // The default ignore list covers the systemui package, and ongoing or no-clear
        // notifications are skipped; none of the three is cancelled, so all three stay active.
        post("com.android.systemui", 1, 0);
        post("com.example.chat", 2, Notification.FLAG_ONGOING_EVENT);
        post("com.example.chat", 3, Notification.FLAG_NO_CLEAR);
        assertEquals(0, service.getEntries().size());
        assertEquals(3, service.getActiveNotifications().length);

        post("com.example.chat", 4, 0);
        // Posting id 4 twice makes one entry; the active count stays 3 because id 4 was cancelled.
        post("com.example.chat", 4, 0);
        assertEquals(1, service.getEntries().size());
        assertEquals(3, service.getActiveNotifications().length);

        // With the switch off, id 5 is neither collected nor counted.
        SharedPrefs.getInstance(app).putBoolean("notification_cleaner_switch_key", false);
        post("com.example.chat", 5, 0);
        assertEquals(1, service.getEntries().size());

        // a saved ignore set takes the place of the default list
        app.getSharedPreferences("preference", 0).edit().clear().putStringSet(
                "notification_ignore_set_key", Collections.singleton("com.example.mail")).commit();
        // clear() also drops the switch-off flag, so collecting resumes. With the singleton reset,
        // the saved set replaces the default list: mail (id 6) is now ignored and systemui (id 7)
        // is kept, leaving entries 7 and 4.
        freshSingletons();
        post("com.example.mail", 6, 0);
        post("com.android.systemui", 7, 0);
        assertEquals(2, service.getEntries().size());
        assertEquals("com.android.systemui", service.getEntries().get(0).notification.getPackageName());
    }

    @Test
    public void removeEntryAndClearAllUpdateTheCount() {
        post("com.example.chat", 1, 0);
        post("com.example.mail", 2, 0);
        // Index 0 is the newest entry, mail id 2, so one entry and one icon remain.
        service.removeEntry(0);
        View shown = monitorNotification(app).contentView.apply(app, new FrameLayout(app));
        assertEquals(" 1", ((TextView) shown.findViewById(R.id.notification_nums)).getText().toString());
        assertNull(icon(shown, R.id.app_two));

        // Once nothing is left, clearAll cancels the monitor notification entirely.
        service.clearAll();
        assertEquals(0, service.getEntries().size());
        assertNull(monitorNotification(app));
    }

    /**
     * The parcelled size of a RemoteViews grows with every action it holds, so it shows whether
     * updates pile up.
     */
    static int size(RemoteViews views) {
        android.os.Parcel p = android.os.Parcel.obtain();
        views.writeToParcel(p, 0);
        int size = p.dataSize();
        p.recycle();
        return size;
    }

    @Test
    public void monitorIconsKeepAlphaAndUpdatesDoNotPileUp() {
        post("com.example.chat", 1, 0);
        View shown = monitorNotification(app).contentView.apply(app, new FrameLayout(app));
        // ARGB_8888 is the bitmap config that keeps the icon's alpha channel.
        assertEquals(android.graphics.Bitmap.Config.ARGB_8888, ((android.graphics.Bitmap) icon(shown, R.id.app_one)).getConfig());
        int first = size(monitorNotification(app).contentView);
        for (int id = 2; id <= 20; id++) {
            post("com.example.chat", id, 0);
        }
        // After 19 more posts the size must match the first one, so each update has to replace the
        // views rather than add to them.
        assertEquals(first, size(monitorNotification(app).contentView));
    }
}
