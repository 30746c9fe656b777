/*
 * Robolectric tests for the notification settings screen, its master switch and the guide that
 * leads to it. Setup installs two user apps and one system app and creates and binds the service
 * without connecting it. kept() hands a notification to the service directly and reports whether
 * the entry count grew, which shows the effect of the ignore list and the switch. openLoaded polls
 * until the loading view is gone, because the app list is built off the main thread and posted
 * back. Assertions read the "preference" file directly to check what the screen saved.
 */
package com.calmenix.supercooler.notification;

import static com.calmenix.supercooler.notification.MonitorServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.provider.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import com.calmenix.supercooler.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.*;

import java.time.*;
import java.util.*;

/** Notification settings and the guide that leads to them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preference file in which MonitorServiceTest saves an ignore set.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("preference", 0);
    private ServiceController<NotificationMonitorService> controller;
    private NotificationMonitorService service;

    @Before
    public void setUp() {
        freshSingletons();
        install(app, "com.example.chat", "Chat", 0);
        install(app, "com.example.mail", "Mail", 0);
        install(app, "com.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM);
        controller = Robolectric.buildService(NotificationMonitorService.class).create().bind();
        service = controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /**
     * The notification is not added to the shadow's active set, so only the entry count can show
     * whether it was kept.
     */
    boolean kept(String pkg, int id) {
        int before = service.getEntries().size();
        service.onNotificationPosted(sbn(app, pkg, id, "t", 0));
        return service.getEntries().size() > before;
    }

    NotificationSettingsActivity openLoaded() throws InterruptedException {
        NotificationSettingsActivity a = Robolectric.buildActivity(NotificationSettingsActivity.class,
                new Intent(app, NotificationSettingsActivity.class)).setup().get();
        // Up to 250 real 20 ms sleeps, about 5 s, give the background loader time; each pass idles
        // the looper so its posted result can land.
        for (int i = 0; i < 250 && a.findViewById(R.id.loading).getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static int star(RecyclerView list, int row) {
        ImageView star = list.getChildAt(row).findViewById(R.id.app_switch);
        // The resource id the star drawable came from tells star on from star off.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsLaunchableAppsAndStarTogglesIgnore() throws Exception {
        NotificationSettingsActivity a = openLoaded();
        RecyclerView list = a.findViewById(R.id.apps_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        // the system app is left out; this app, on the default ignore list, comes last
        assertEquals(3, names.size());
        assertEquals(new HashSet<>(Arrays.asList("Chat", "Mail")), new HashSet<>(names.subList(0, 2)));
        assertEquals(a.getString(R.string.app_name), names.get(2));
        // This app's own entry shows star off because it is on the default ignore list; Chat shows
        // star on, meaning it is collected.
        assertEquals(R.drawable.notification_settings_star_off, star(list, 2));
        int chat = names.indexOf("Chat");
        assertEquals(R.drawable.notification_settings_star_on, star(list, chat));

        // Tapping Chat's star saves a set holding Chat together with this app's package, so the
        // default entries are carried into the saved set.
        list.getChildAt(chat).findViewById(R.id.app_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.notification_settings_star_off, star(list, chat));
        assertTrue(prefs.getStringSet("notification_ignore_set_key", null)
                .containsAll(Arrays.asList("com.example.chat", app.getPackageName())));
        assertFalse(kept("com.example.chat", 1));

        // A second tap takes Chat out again, and a new Chat notification (id 2) is collected.
        list.getChildAt(chat).findViewById(R.id.app_switch).performClick();
        assertFalse(prefs.getStringSet("notification_ignore_set_key", null).contains("com.example.chat"));
        assertTrue(kept("com.example.chat", 2));
    }

    @Test
    public void switchTurnsCleanerOffAndOn() throws Exception {
        // Mail is collected before the screen opens, so turning the switch off can be seen to
        // empty the entries.
        assertTrue(kept("com.example.mail", 1));
        NotificationSettingsActivity a = openLoaded();
        TextView status = a.findViewById(R.id.switch_status);
        assertEquals(a.getString(R.string.notification_settings_head_des_on), status.getText().toString());

        // One tap saves the switch as off, shows the off text and clears the collected entry;
        // after that mail is no longer kept.
        a.findViewById(R.id.notification_cleaner_switch_container).performClick();
        assertFalse(prefs.getBoolean("notification_cleaner_switch_key", true));
        assertEquals(a.getString(R.string.notification_settings_head_des_off), status.getText().toString());
        assertEquals(0, service.getEntries().size());
        assertFalse(kept("com.example.mail", 2));

        a.findViewById(R.id.notification_cleaner_switch_container).performClick();
        assertTrue(prefs.getBoolean("notification_cleaner_switch_key", false));
        assertEquals(a.getString(R.string.notification_settings_head_des_on), status.getText().toString());
        assertTrue(kept("com.example.mail", 3));
    }

    void grantAccess() {
        // Lists this service, as "package/class", among the enabled notification listeners, which
        // the guide checks for access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationMonitorService.class.getName());
    }

    @Test
    public void guidePlaysThenCleanNowAsksForAccess() {
        ActivityController<NotificationGuideActivity> c = Robolectric.buildActivity(
                NotificationGuideActivity.class, new Intent(app, NotificationGuideActivity.class)).setup();
        NotificationGuideActivity a = c.get();
        // Ten seconds of clock let the guide animation reach its end state: count "3", container
        // hidden, fifth star shown, second phone background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("3", ((TextView) a.findViewById(R.id.notification_nums)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.star_five).getVisibility());
        assertEquals(R.drawable.notification_phone_bg_two,
                shadowOf(((ImageView) a.findViewById(R.id.image_bg)).getDrawable()).getCreatedFromResId());

        // Without access, clean-now opens the system listener settings and the guide stays open.
        a.findViewById(R.id.btn_clean_now).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(a.isFinishing());

        // back from the system settings with access granted
        grantAccess();
        // Pause and resume repeat the access check on return, which now passes, opens settings and
        // finishes the guide.
        c.pause().resume();
        assertEquals(NotificationSettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        c.destroy();
    }

    @Test
    public void guideCleanNowWithAccessTurnsCleanerOn() {
        // The switch starts off; with access already granted, clean-now turns it on and moves
        // straight to settings.
        prefs.edit().putBoolean("notification_cleaner_switch_key", false).commit();
        grantAccess();
        Intent fromMenu = new Intent(app, NotificationGuideActivity.class).putExtra("from", "menu_notification");
        NotificationGuideActivity a = Robolectric.buildActivity(NotificationGuideActivity.class, fromMenu).setup().get();
        a.findViewById(R.id.btn_clean_now).performClick();
        assertTrue(prefs.getBoolean("notification_cleaner_switch_key", false));
        assertEquals(NotificationSettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void appListChangesOnlyOnTheMainThread() throws Exception {
        ActivityController<NotificationSettingsActivity> c = Robolectric.buildActivity(
                NotificationSettingsActivity.class, new Intent(app, NotificationSettingsActivity.class));
        Set<Thread> writers = Collections.synchronizedSet(new HashSet<>());
        // The list field is swapped before setup, so the activity's own loading writes into this
        // recording list. Any clear or addAll from a thread other than the main one shows up in
        // writers.
        org.robolectric.util.ReflectionHelpers.setField(c.get(), "appList", new ArrayList<NotificationAppItem>() {
            @Override public void clear() { writers.add(Thread.currentThread()); super.clear(); }
            @Override public boolean addAll(Collection<? extends NotificationAppItem> all) {
                writers.add(Thread.currentThread());
                return super.addAll(all);
            }
        });
        c.setup();
        for (int i = 0; i < 250 && writers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three rows: Chat, Mail and this app, with the system app left out.
        assertEquals(3, ((RecyclerView) c.get().findViewById(R.id.apps_list)).getAdapter().getItemCount());
        assertEquals(Collections.singleton(Thread.currentThread()), writers);
    }

    @Test
    public void guideClosedInTheTitleStageStaysStopped() {
        // frames come with the clock, so the chain is caught in its title stage
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        ActivityController<NotificationGuideActivity> c = Robolectric.buildActivity(
                NotificationGuideActivity.class, new Intent(app, NotificationGuideActivity.class)).setup();
        // 150 steps of 100 ms cover 15 s. The activity is torn down 1.6 s in (i == 16), and the
        // rest of the clock checks that the animation chain does not go on to show the fifth star.
        for (int i = 0; i < 150; i++) {
            if (i == 16) {
                c.pause().stop().destroy();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotEquals(View.VISIBLE, c.get().findViewById(R.id.star_five).getVisibility());
    }
}
