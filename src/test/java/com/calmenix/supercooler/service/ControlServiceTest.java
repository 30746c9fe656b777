package com.calmenix.supercooler.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.calmenix.supercooler.locker.SmartLockerActivity;
import com.calmenix.supercooler.ui.BatteryActivity;
import com.calmenix.supercooler.ui.CleanActivity;
import com.calmenix.supercooler.ui.CustomActivity;
import com.calmenix.supercooler.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ControlService, with its package instrumented so that its clock is the device clock the test moves. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calmenix.supercooler.service")
public class ControlServiceTest {
    static final long HOUR = 3600000L;
    Application app;
    SharedPrefs prefs;
    NotificationManager nm;

    /** Points the config stand-in at a properties file with the given version. */
    void serveVersion(int version) throws Exception {
        File f = new File(app.getCacheDir(), "remote.properties");
        FileWriter w = new FileWriter(f);
        w.write("version=" + version + "\n");
        w.close();
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putString("remote_config_source", f.getPath()).commit();
    }

    void battery(int tenthsC, int status) {
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
        i.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsC);
        i.putExtra(BatteryManager.EXTRA_STATUS, status);
        app.sendBroadcast(i);
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPrefs.getInstance(app);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** As the app does: CustomActivity asks for the service, which Android then creates. */
    void start() {
        ReflectionHelpers.setStaticField(ControlService.class, "instance", null);
        Robolectric.buildActivity(CustomActivity.class).create();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ControlService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ControlService.class, service).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    Notification plugIn() {
        battery(300, BatteryManager.BATTERY_STATUS_CHARGING);
        return shadowOf(nm).getNotification("FrontLPNotification", 4);
    }

    void fireAlarm() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startArmsAlarmAndTurnsConfigVersionIntoOpenLock() throws Exception {
        start();
        // No config source: the fetch fails and version reads 0.
        assertFalse(prefs.getBoolean("open_lock", true));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(30 * 60 * 1000L, alarm.interval);

        serveVersion(2);
        fireAlarm();
        assertTrue(prefs.getBoolean("open_lock", false));
        serveVersion(1);
        fireAlarm();
        assertFalse(prefs.getBoolean("open_lock", true));
    }

    @Test
    public void chargerTakesTheNotificationChanceOncePerPlugIn() {
        start();
        battery(300, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Find a plug-in that drew no notification: staying plugged in draws no second chance.
        for (int i = 0; i < 100 && plugIn() != null; i++) {
            nm.cancelAll();
            battery(300, BatteryManager.BATTERY_STATUS_DISCHARGING);
        }
        for (int i = 0; i < 60; i++) battery(300, BatteryManager.BATTERY_STATUS_FULL);
        assertNull(shadowOf(nm).getNotification("FrontLPNotification", 4));
        // Each unplug gives a new one-in-five chance (200 plug-ins all missing: about 1e-19).
        Notification n = null;
        for (int i = 0; i < 200 && n == null; i++) {
            battery(300, BatteryManager.BATTERY_STATUS_DISCHARGING);
            n = plugIn();
        }
        assertNotNull(n);
        assertEquals(BatteryActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void screenOffStoresStatsAndAfter12HoursOpensLockerAndShortcutOnce() throws Exception {
        prefs.putBoolean("temperature_exception", true);
        prefs.putLong("installation_time", ShadowSystem.currentTimeMillis());
        serveVersion(2);
        start();
        battery(365, BatteryManager.BATTERY_STATUS_DISCHARGING);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 50 && prefs.getInt("BATTERY_TEMPERATURE_KEY", -1) < 0; i++) Thread.sleep(100);
        int temp = prefs.getInt("BATTERY_TEMPERATURE_KEY", -1); // battery 36.5 plus 0 or 1
        assertTrue(temp == 36 || temp == 37);
        int cpu = prefs.getInt("BATTERY_CUP_PERCENT_KEY", -1);
        assertTrue(cpu >= 0 && cpu <= 100);
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowLooper.idleMainLooper(13, TimeUnit.HOURS);
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            ShadowLooper.idleMainLooper();
            assertEquals(SmartLockerActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        int shortcuts = 0;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())) shortcuts++;
        }
        assertEquals(1, shortcuts);
    }

    @Test
    public void alarmRemindsAtMostHourlyWhenHot() {
        prefs.putBoolean("temperature_exception", true);
        start();
        battery(400, BatteryManager.BATTERY_STATUS_DISCHARGING);
        fireAlarm();
        assertEquals(0, shadowOf(nm).size()); // within the first hour
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        fireAlarm();
        Notification n = shadowOf(nm).getNotification("FrontLPNotification", 3);
        Intent clean = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CleanActivity.class.getName(), clean.getComponent().getClassName());
        assertEquals(40f, clean.getFloatExtra("temperature", 0), 0.01);
        nm.cancelAll();
        fireAlarm();
        assertEquals(0, shadowOf(nm).size());

        prefs.putBoolean("temperature_remind", false);
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        fireAlarm();
        assertEquals(0, shadowOf(nm).size());

        // Over 34 only: once 12 h have passed since last_time.
        battery(360, BatteryManager.BATTERY_STATUS_DISCHARGING);
        prefs.putLong("last_time", ShadowSystem.currentTimeMillis() - 10 * HOUR);
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        fireAlarm();
        assertEquals(0, shadowOf(nm).size());
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        fireAlarm();
        assertNotNull(shadowOf(nm).getNotification("FrontLPNotification", 3));
    }
}
