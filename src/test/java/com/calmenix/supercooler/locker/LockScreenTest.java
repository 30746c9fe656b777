/*
 * Robolectric tests for SmartLockerActivity: when it may launch, what it shows, where its taps
 * lead and what closes it. setUp takes the shared application and the SharedPrefs singleton, then
 * broadcasts an idle phone state so the static in-call flag cannot block a launch. open() calls
 * SmartLockerActivity.launch, checks which activity the request names, and builds that exact
 * intent through the full lifecycle. Every broadcast is followed by idling the main looper so the
 * activity's receivers have run before the assertions that follow.
 */
package com.calmenix.supercooler.locker;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.locker.utils.ClockUtils;
import com.calmenix.supercooler.locker.utils.PhoneCallReceiver;
import com.calmenix.supercooler.ui.BatteryActivity;
import com.calmenix.supercooler.ui.CleanActivity;
import com.calmenix.supercooler.ui.LockerActivity;
import com.calmenix.supercooler.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calmenix.supercooler.service") // ControlServiceTest's sandbox
public class LockScreenTest {
    Application app;
    SharedPrefs prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPrefs.getInstance(app);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
    }

    /**
     * Broadcasts reach receivers only through the main looper, so without the idle the receiver
     * would not yet have seen the new phone state when the caller asserts.
     */
    void phone(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        ShadowLooper.idleMainLooper();
    }

    SmartLockerActivity open() {
        SmartLockerActivity.launch(app);
        // getNextStartedActivity takes the recorded intent off the queue and gives null when
        // nothing was started, which the call test relies on to prove a refused launch.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartLockerActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the whole lifecycle up to a visible, resumed activity, so views are laid
        // out and receivers are registered before any broadcast is sent.
        return Robolectric.buildActivity(SmartLockerActivity.class, started).setup().get();
    }

    String text(SmartLockerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    int ringColor(SmartLockerActivity a, int id) {
        Canvas c = new Canvas();
        a.findViewById(id).draw(c);
        // The colour is read from the second arc drawn onto the recording canvas (index 1); the
        // band test expects that arc to carry the battery band colour.
        return shadowOf(c).getDrawnArc(1).paint.getColor();
    }

    @Test
    public void showsStoredStatsClockHintAndBatteryBands() {
        // The cup and temperature rings show these stored preference values, so they are written
        // before the activity is opened.
        prefs.putInt("BATTERY_CUP_PERCENT_KEY", 42);
        prefs.putInt("BATTERY_TEMPERATURE_KEY", 37);
        SmartLockerActivity a = open();
        assertEquals("42%", text(a, R.id.simple_locker_cup_pb_tv));
        assertEquals("37˚C", text(a, R.id.simple_locker_temp_pb_tv));
        assertEquals(ClockUtils.formatTime(app), text(a, R.id.simple_locker_time));
        assertEquals(ClockUtils.formatDate(app), text(a, R.id.simple_locker_date));
        assertEquals(app.getString(R.string.charging_screen_slide_to_enter), text(a, R.id.unlock_tips_text));

        // Each pair is a battery level and the ring colour expected there; 0 means the colour must
        // not change from the previous band. Traced: 95 green, 91 still green, 60 white, 31 still
        // white, 30 yellow, 11 still yellow, 10 red, so yellow covers 30 down to 11 and red starts
        // at 10.
        int[][] bands = {{95, app.getResources().getColor(R.color.ring_green)}, {91, 0}, {60, Color.WHITE},
                {31, 0}, {30, app.getResources().getColor(R.color.ring_yellow)}, {11, 0},
                {10, app.getResources().getColor(R.color.ring_red)}};
        int expected = 0;
        for (int[] band : bands) {
            // Carries the last real colour forward across the 0 entries.
            expected = band[1] != 0 ? band[1] : expected;
            // With a scale of 100 the level is already a percentage, so level 42 must show as
            // "42%".
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, band[0]).putExtra(BatteryManager.EXTRA_SCALE, 100));
            ShadowLooper.idleMainLooper();
            assertEquals(band[0] + "%", text(a, R.id.simple_locker_cup_battery_pb_tv));
            assertEquals("level " + band[0], expected, ringColor(a, R.id.simple_locker_battery_pb));
        }
    }

    @Test
    public void ringsAndSettingsIconOpenTheirScreens() {
        prefs.putInt("BATTERY_TEMPERATURE_KEY", 41);
        SmartLockerActivity a = open();
        // views[i] is expected to open screens[i]: both stat rings lead to CleanActivity, the
        // battery ring to BatteryActivity and the settings icon to LockerActivity.
        int[] views = {R.id.simple_locker_cup_pb, R.id.simple_locker_temp_pb, R.id.simple_locker_battery_pb, R.id.lock_setting_menu};
        Class<?>[] screens = {CleanActivity.class, CleanActivity.class, BatteryActivity.class, LockerActivity.class};
        for (int i = 0; i < views.length; i++) {
            a.findViewById(views[i]).performClick();
            ShadowLooper.idleMainLooper();
            // The start is recorded on the activity's shadow because the click starts it from the
            // activity.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Both clean screens receive the stored temperature, 41, as a float extra.
            if (screens[i] == CleanActivity.class) assertEquals(41f, next.getFloatExtra("temperature", 0), 0);
        }
    }

    @Test
    public void homeKeyAndPullFromLeftEdgeClose() {
        SmartLockerActivity a = open();
        // Only the "homekey" reason closes the lock screen; "recentapps" must leave it open.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());

        // A fresh activity is needed because the first one is already finishing.
        a = open();
        View pull = a.getPullBackLayout();
        float w = pull.getWidth(), y = pull.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The drag starts 5 px from the left edge, moves to a fifth of the width, then to 60 % and
        // lifts there; a release at 60 % of the width is expected to close the screen.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w / 5, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w * 0.6f, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w * 0.6f, y, 0));
        // One second of looper time lets any delayed or animated close run before isFinishing is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
    }

    @Test
    public void callOrSettingOffKeepsItShutAndScreenOffInCallClosesIt() {
        SmartLockerActivity a = open();
        // A ringing state sets the static in-call flag, and launch must then start nothing.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(PhoneCallReceiver.inCall);
        SmartLockerActivity.launch(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        // While a call is active, screen-off finishes the lock screen; the later screen-off with
        // no call must leave it open.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        // Returning to idle between ringing and off-hook checks that off-hook alone sets the flag
        // again.
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(PhoneCallReceiver.inCall);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(PhoneCallReceiver.inCall);

        a = open();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        // Turning off "setting_screen" also blocks launch, even with no call.
        prefs.putBoolean("setting_screen", false);
        SmartLockerActivity.launch(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scrollerBackgroundSetBeforeLayoutFillsTheView() {
        ScrollerView v = new ScrollerView(app);
        // The background is set before the view has any size; the drawn rect must still reach the
        // 200 px width given later by layout.
        v.setBackgroundDrawable(R.color.ring_red);
        v.layout(0, 0, 200, 100);
        Canvas c = new Canvas();
        v.draw(c);
        assertEquals(200f, shadowOf(c).getDrawnRect(0).right, 0);
    }
}
