/*
 * Robolectric tests for CPUActivity. Each test starts the screen with fixed memory figures and a
 * battery broadcast, then advances the main looper while sleeping the test thread, so the
 * activity's real reading thread can update the views. The tests check the temperature text in
 * both units, the memory and CPU figures, where the button and a notification start lead, the
 * developed-country flag taken from the SIM, and where CPUPathView and LineView2 place their
 * targets.
 */
package com.calmenix.supercooler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.widget.*;

import com.calmenix.supercooler.ui.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's preference file: tests write to it to set up state and read back the flags the
     * activity stores.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("preference", Context.MODE_PRIVATE);
    private ActivityController<CPUActivity> controller;

    @After
    public void stopScreen() throws InterruptedException {
        // Tears the activity down, then waits up to 3 s for coolingThread to end, so one test's
        // thread is not left running into the next.
        controller.pause().stop().destroy();
        controller.get().coolingThread.join(3000);
    }

    /** Starts the screen with 3 GB of 4 GB memory in use, then sends the battery temperature. */
    private CPUActivity start(Intent intent, int batteryTenths) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GB in total with 1 GB free is 75% in use, the figure the launcher test waits for.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        controller = Robolectric.buildActivity(CPUActivity.class, intent).setup();
        // The battery extra is in tenths of a degree, so 250 means 25.0 ˚C and 700 means 70.0 ˚C.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, batteryTenths));
        return controller.get();
    }

    /** Lets the reading loop (a real thread, one reading a second) and the main looper run. */
    private String waitFor(CPUActivity a, int id, String pattern) throws InterruptedException {
        TextView view = a.findViewById(id);
        // Up to 300 rounds of 100 ms give the pattern about 30 s of both real and looper time. The
        // last text is returned either way, and the caller's assertion judges it.
        for (int i = 0; i < 300 && !view.getText().toString().matches(pattern); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return view.getText().toString();
    }

    private static float degrees(String text) {
        // Drops the two-character unit suffix; for example, "36.5˚c" gives 36.5.
        return Float.parseFloat(text.substring(0, text.length() - 2));
    }

    @Test
    public void launcherShowsMainScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.calmenix.supercooler");
        CPUActivity a = start(launch, 250);
        // The shown value starts at 37.5 ˚C, then follows the cooler battery half a degree a reading.
        String temperature = waitFor(a, R.id.cpu_temperature, "(?!37\\.5)\\d+\\.\\d\u02dac");
        String memory = waitFor(a, R.id.main_memory_tv, "75%");
        String cpu = ((TextView) a.findViewById(R.id.main_cpu_tv)).getText().toString();
        System.out.println("Main screen: temperature " + temperature + ", CPU " + cpu + ", memory " + memory);
        assertTrue(temperature, temperature.matches("\\d+\\.\\d\u02dac") && degrees(temperature) >= 30 && degrees(temperature) < 37.5f);
        // CPU use depends on the host, so only the format is checked: one to three digits and a
        // percent sign.
        assertTrue(cpu, cpu.matches("\\d{1,3}%"));
        assertEquals("75%", memory);
        assertEquals("Temperature normal", ((TextView) a.findViewById(R.id.temperature_text)).getText().toString());
    }

    @Test
    public void fahrenheitReadingTurnsRedAboveFortyCelsius() throws Exception {
        // Storing false for temperature_unit selects Fahrenheit, as the ˚F texts below show.
        prefs.edit().putBoolean("temperature_unit", false).commit();
        CPUActivity a = start(new Intent(app, CPUActivity.class), 700);
        Button button = a.findViewById(R.id.btn_detect_overheating);
        // 37.5 ˚C first, then up half a degree a reading towards the 70 ˚C battery.
        assertEquals("99.5\u02daF", waitFor(a, R.id.cpu_temperature, ".+F"));
        assertEquals("DETECT OVERHEATING", button.getText().toString());
        assertEquals("Overheating", waitFor(a, R.id.temperature_text, "Overheating"));
        String hot = ((TextView) a.findViewById(R.id.cpu_temperature)).getText().toString();
        // 40 ˚C is 104 ˚F, the bound in the test name; the status text and the button switch once
        // the reading passes it.
        assertTrue(hot, degrees(hot) > 104f);
        assertEquals("COOL DOWN", button.getText().toString());
        // The text colour is compared as a raw ARGB int.
        assertEquals(0xFFF4433C, button.getCurrentTextColor());
    }

    @Test
    public void notificationStartAndButtonRouteByLastCleanAndCool() {
        // Before any clear_time or cool_start is stored, a notification_clean start opens
        // NotificationCleanerActivity and the button opens CleanActivity with the temperature.
        CPUActivity a = start(new Intent(app, CPUActivity.class).putExtra("start", "notification_clean"), 315);
        assertEquals(".notification.NotificationCleanerActivity", next().getComponent().getShortClassName());
        Button button = a.findViewById(R.id.btn_detect_overheating);
        button.performClick();
        Intent clean = next();
        assertEquals(".ui.CleanActivity", clean.getComponent().getShortClassName());
        assertTrue(clean.hasExtra("temperature"));

        long now = System.currentTimeMillis();
        // A clean one minute ago and a cool start 30 s ago send the button to CoolResultActivity
        // with animAction 98.
        prefs.edit().putLong("clear_time", now - 60000).putLong("cool_start", now - 30000).commit();
        // Runs one second of queued main-thread work before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
        Intent result = next();
        assertEquals(".ui.CoolResultActivity", result.getComponent().getShortClassName());
        assertEquals(98, result.getIntExtra("animAction", 0));

        // Only cool_start moves, to 10 s ago, and animAction changes to 99.
        prefs.edit().putLong("cool_start", now - 10000).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
        assertEquals(99, next().getIntExtra("animAction", 0));
    }

    private Intent next() {
        // Takes the oldest activity start the shadow recorded, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void simCountryDecidesDevelopedCountry() {
        // A German SIM on a phone set to US English.
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        // The SIM country, not the locale, decides developed_country, which setup has already
        // stored by the time start returns.
        start(new Intent(app, CPUActivity.class), 300);
        // getBoolean defaults to false, so a missing key fails the test as well.
        assertTrue(prefs.getBoolean("developed_country", false));
    }

    /** A reading past a bound moves the scale a whole degree past it: the segment ends 0-1 band inside. */
    @Test
    public void chartSegmentEndsAtReadingAfterScaleMoves() {
        CPUActivity a = start(new Intent(app, CPUActivity.class), 300);
        for (float reading : new float[] {45f, 25f}) {
            // A fresh view for each reading, so both readings start from an upper bound of 40. The
            // loop stops once upperTemp leaves 40, or after 1000 frames of 20 ms.
            CPUPathView path = new CPUPathView(a, null);
            path.layout(0, 0, 700, 400);
            path.start();
            Canvas canvas = new Canvas(Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 1000 && (int) ReflectionHelpers.getField(path, "upperTemp") == 40; i++) {
                // A reading every 200 ms keeps the queue full, so it reaches the clamp past the bound.
                if (i % 10 == 0) path.setTemperature(reading, false);
                path.draw(canvas);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertNotEquals(40, (int) ReflectionHelpers.getField(path, "upperTemp"));
            // chartHeight 350, a band of 58 px; the top band line is y 58 and the bottom one 6 bands down.
            float y = ReflectionHelpers.getField(path, "targetY");
            // 45 must land in the band just below the top line, 58 < y <= 116; 25 must land in the
            // band just above the bottom line, 290 <= y < 348, where 348 is 6 × 58.
            assertTrue(reading + ": " + y, reading > 40 ? y > 58 && y <= 116 : y >= 290 && y < 348);
        }
    }

    /** Under a decimal-comma locale, the line view's own next target stays in its band. */
    @Test
    public void lineViewPlotsInBandUnderDecimalComma() {
        CPUActivity a = start(new Intent(app, CPUActivity.class), 300);
        // Frames only as the clock is moved, so a view animating without end lets idleFor return.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // A German default locale formats decimals with a comma; the view must still report a
        // target between 30 and 40 under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            List<Float> targets = new ArrayList<>();
            LineView2 line = new LineView2(a);
            line.setOnTemperatureChangedListener((upper, lower, target) -> targets.add(target));
            line.layout(0, 0, 500, 400);
            // The first line is drawn (2 s) and scrolled (1 s), then the next target is reported.
            for (int i = 0; i < 20 && targets.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            assertEquals(1, targets.size());
            assertTrue(targets.toString(), targets.get(0) > 30 && targets.get(0) < 40);
        } finally {
            // Restored in finally, so later tests keep a point as the decimal separator even when
            // this one fails.
            Locale.setDefault(Locale.US);
        }
    }
}
