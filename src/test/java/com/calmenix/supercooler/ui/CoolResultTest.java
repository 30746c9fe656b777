/*
 * Robolectric tests for CoolResultActivity, which is opened with an "animAction" extra of 0, 97,
 * 98 or 99 and read back through its text views, the "preference" SharedPreferences it shares with
 * the tests, the rating dialog and the log. Each test sets the preferences first, shows the
 * activity, then moves the main looper forward with idle() so animations and the countdown follow
 * the clock. The cooling run (0) and the resumed run (99) both count down from 25 s and then show
 * a temperature drop whose unit comes from "temperature_unit".
 */
package com.calmenix.supercooler.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calmenix.supercooler.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoolResultTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("preference", Context.MODE_PRIVATE);

    @Before
    public void framesFollowTheClock() {
        // With the choreographer paused, frames run only when the looper clock advances, so idle()
        // alone decides how far an animation has got.
        ShadowChoreographer.setPaused(true);
    }

    private CoolResultActivity show(int animAction) {
        return Robolectric.buildActivity(CoolResultActivity.class,
                new Intent(app, CoolResultActivity.class).putExtra("animAction", animAction)).setup().get();
    }

    /** Advances the clock in small steps, so that animation frames run as on a device. */
    private static void idle(long millis) {
        // The clock moves in whole 100 ms steps, so a length that is not a multiple of 100 is
        // rounded up: idle(250) runs 3 steps, or 300 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String text(CoolResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void coolRunCountsDownThenTellsTheDropAndAsksForRating() {
        CoolResultActivity a = show(0);
        long start = System.currentTimeMillis();
        idle(2500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cool_down_result).getVisibility());
        // "cool_start" holds wall-clock millis, and the cooling run must store it within 5 s of
        // this test's start.
        assertTrue(Math.abs(prefs.getLong("cool_start", 0) - start) < 5000);
        assertEquals("25 s", text(a, R.id.tv_rest_time));
        idle(10000);
        // 10 s later the shown count has dropped by 10, from 25 to 15, so the text follows the
        // clock.
        assertEquals("15 s", text(a, R.id.tv_rest_time));

        // The clock now stands at 28.5 s; the 25 s count that began near 2.5 s ended at about 27.5
        // s.
        idle(16000);
        String drop = text(a, R.id.tv_rest_time);
        // The pattern admits only a drop of 2.0 to 3.9, one decimal, in Celsius.
        assertTrue(drop, drop.matches("[23]\\.\\d\u02daC"));
        assertEquals("Temperature dropped", text(a, R.id.tv_rest_des));
        assertEquals(180f, a.findViewById(R.id.lv_down_snow).getRotationY(), 0.01f);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // No ad network answers: the chain runs through AdMob, Facebook and DU, and the introduction stays.
        assertEquals(View.VISIBLE, a.findViewById(R.id.result_introduction).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.native_ad_unit).getVisibility());
        // A log message starting "onError : " under this tag shows the ad chain ended in an error.
        assertTrue(ShadowLog.getLogsForTag("CoolResultActivity").stream().anyMatch(l -> l.msg.startsWith("onError : ")));
    }

    @Test
    public void eachActionShowsItsResult() {
        CoolResultActivity a = show(97);
        idle(2500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.optimize_text).getVisibility());
        assertEquals("No apps are heating up your phone", text(a, R.id.optimize_text));

        a = show(98);
        idle(2500);
        assertEquals("Optimized. Your phone has cooled down.", text(a, R.id.optimize_text));
        assertEquals(View.GONE, a.findViewById(R.id.lv_down_snow).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.anim_cool_rest_layout).getVisibility());

        prefs.edit().putLong("cool_start", System.currentTimeMillis() - 10500).commit();
        a = show(99);
        idle(2500);
        // 25 s less the 10 s already cooled; the count starts when the snow ends.
        assertEquals("15 s", text(a, R.id.tv_rest_time));
    }

    @Test
    public void endedCountdownUsesFahrenheitAndSkipsRatingOnceRated() {
        // A false "temperature_unit" gives Fahrenheit, and a "cool_start" 40 s back lies beyond
        // the 25 s count, so the result appears with no count.
        prefs.edit().putBoolean("temperature_unit", false).putBoolean("red_point_twice", false)
                .putLong("cool_start", System.currentTimeMillis() - 40000).commit();
        CoolResultActivity a = show(99);
        idle(4000);
        String drop = text(a, R.id.tv_rest_time);
        // A drop of 2.0 to 3.9 degrees Celsius is 3.6 to about 7.0 in Fahrenheit, inside this
        // pattern.
        assertTrue(drop, drop.matches("([3-6]\\.\\d|7\\.0)\u02daF"));
        // With "red_point_twice" false, no alert dialog may be shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
