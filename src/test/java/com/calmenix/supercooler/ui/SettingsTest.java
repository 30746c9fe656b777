/*
 * Robolectric tests for the settings screens, which write their switches into the shared
 * "preference" file that other screens read on their next start. The unit switch is seen again in
 * CleanActivity's temperature text, and the locker row shows only when "installation_time" lies
 * more than twelve hours back and "open_lock" is not false. The last test resets ControlService's
 * static instance so that CustomActivity starts the service.
 */
package com.calmenix.supercooler.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.service.ControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("preference", Context.MODE_PRIVATE);

    /**
     * setup() takes the activity through create, start and resume, so its views hold their first
     * values.
     */
    private <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent(app, c)).setup().get();
    }

    @Test
    public void switchesStoreSettingsAndUnitReachesCleanScreen() {
        SettingsActivity a = start(SettingsActivity.class);
        TextView unit = a.findViewById(R.id.tv_unit);
        assertEquals("\u02daC", unit.getText().toString());
        a.findViewById(R.id.btn_unit_switch).performClick();
        a.findViewById(R.id.bt_down_remind_switch).performClick();
        a.findViewById(R.id.bt_uninstall_remind_switch).performClick();
        // The unit switch alone turns °C into °F; the other two clicks store false in
        // "temperature_remind" and "uninstall_remind".
        assertEquals("\u02daF", unit.getText().toString());
        assertFalse(prefs.getBoolean("temperature_unit", true));
        assertFalse(prefs.getBoolean("temperature_remind", true));
        assertFalse(prefs.getBoolean("uninstall_remind", true));

        Intent clean = new Intent(app, CleanActivity.class).putExtra("temperature", 40f);
        CleanActivity c = Robolectric.buildActivity(CleanActivity.class, clean).setup().get();
        // A 40 °C extra is shown as 40 × 1.8 + 32 = 104.0 °F because "temperature_unit" is now
        // false.
        assertTrue(((TextView) c.findViewById(R.id.temperature_text)).getText().toString().startsWith("104.0\u02daF"));

        a.findViewById(R.id.setting_introduction).performClick();
        assertEquals(IntroductionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockerRowOnlyTwelveHoursAfterInstallWhileLockOpen() {
        // The app's start has just stored installation_time.
        assertEquals(View.GONE, start(SettingsActivity.class).findViewById(R.id.setting_locker).getVisibility());

        // 13 hours back is past the twelve-hour limit, so a freshly started screen shows the
        // locker row.
        prefs.edit().putLong("installation_time", System.currentTimeMillis() - 13 * 3600 * 1000L).commit();
        SettingsActivity a = start(SettingsActivity.class);
        View locker = a.findViewById(R.id.setting_locker);
        assertEquals(View.VISIBLE, locker.getVisibility());
        locker.performClick();
        assertEquals(LockerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean("open_lock", false).commit();
        // With "open_lock" false the row stays hidden even long after installation.
        assertEquals(View.GONE, start(SettingsActivity.class).findViewById(R.id.setting_locker).getVisibility());
    }

    @Test
    public void lockerSwitchStoresSettingScreen() {
        LockerActivity a = start(LockerActivity.class);
        Checkable sw = a.findViewById(R.id.btn_switch);
        // The switch starts checked while "setting_screen" is unset.
        assertTrue(sw.isChecked());
        a.findViewById(R.id.btn_switch).performClick();
        assertFalse(prefs.getBoolean("setting_screen", true));
        // A new LockerActivity reads the stored false and shows the switch unchecked.
        assertFalse(((Checkable) start(LockerActivity.class).findViewById(R.id.btn_switch)).isChecked());
    }

    @Test
    public void introductionAndAboutShowTheirPageAndClose() {
        Activity intro = start(IntroductionActivity.class);
        Activity about = start(AboutActivity.class);
        assertEquals(app.getString(R.string.layout_title_intro),
                ((TextView) intro.findViewById(R.id.main_title_text)).getText().toString());
        assertEquals(app.getString(R.string.layout_title_about),
                ((TextView) about.findViewById(R.id.main_title_text)).getText().toString());
        intro.findViewById(R.id.main_title_left_button).performClick();
        about.findViewById(R.id.main_title_left_button).performClick();
        assertTrue(intro.isFinishing());
        assertTrue(about.isFinishing());
    }

    @Test
    public void customActivityStartsControlServiceAndCloses() throws Exception {
        // Another test in this JVM may have created the service: its static instance would
        // stand for a running one.
        java.lang.reflect.Field instance = ControlService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Writing null to the private static field through reflection makes CustomActivity see no
        // running service.
        instance.set(null, null);
        CustomActivity a = start(CustomActivity.class);
        assertEquals(ControlService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // CustomActivity starts ControlService and finishes at once, showing no screen of its own.
        assertTrue(a.isFinishing());
    }
}
