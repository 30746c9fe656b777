package com.calmenix.supercooler.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.ui.animator.step.AnimStep;
import com.calmenix.supercooler.ui.scale.DpScaleItem;
import com.calmenix.supercooler.ui.scale.ScaleAnimHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    private static Intent battery(boolean present, int health) {
        Intent b = new Intent(Intent.ACTION_BATTERY_CHANGED);
        b.putExtra(BatteryManager.EXTRA_PRESENT, present);
        b.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        b.putExtra(BatteryManager.EXTRA_VOLTAGE, 4200);
        b.putExtra(BatteryManager.EXTRA_LEVEL, 57);
        b.putExtra(BatteryManager.EXTRA_SCALE, 100);
        b.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        b.putExtra(BatteryManager.EXTRA_HEALTH, health);
        return b;
    }

    private static String text(BatteryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scanShowsBatteryDetailsThenResultCard() {
        // The system keeps the battery state as a sticky broadcast, delivered at registration.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(true, BatteryManager.BATTERY_HEALTH_GOOD));
        BatteryActivity a = Robolectric.buildActivity(BatteryActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("Li-ion", text(a, R.id.txt_battery_technology));
        assertEquals("4.2V", text(a, R.id.txt_battery_voltage));
        assertEquals("31.5\u02daC", text(a, R.id.txt_battery_temperature));
        assertEquals("57%", text(a, R.id.txt_battery_level));
        assertEquals("Good", text(a, R.id.txt_battery_health));
        // The scan counted to 100 (its last step text), the battery animation played and the
        // result card came in, with the details, as every ad answered no fill.
        assertEquals(a.getString(R.string.cpu_card_title), text(a, R.id.battery_tv));
        assertEquals(View.GONE, a.findViewById(R.id.battery_seekbar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.battery_iv).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.battery_content).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.battery_result_rl).getVisibility());
        assertEquals(1f, a.findViewById(R.id.battery_result_rl).getAlpha(), 0.01f);
        assertEquals(View.VISIBLE, a.findViewById(R.id.battery_info_ll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.full_ad).getVisibility());

        a.findViewById(R.id.main_title_left_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void healthCodesAndAbsentBattery() {
        BatteryActivity a = Robolectric.buildActivity(BatteryActivity.class, new Intent()).setup().get();
        a.sendBroadcast(battery(true, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Over Heat", text(a, R.id.txt_battery_health));
        a.sendBroadcast(battery(true, BatteryManager.BATTERY_HEALTH_COLD));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unknown", text(a, R.id.txt_battery_health));
        // Without a battery present the labels keep what they show.
        Intent absent = battery(false, BatteryManager.BATTERY_HEALTH_DEAD);
        absent.putExtra(BatteryManager.EXTRA_LEVEL, 10);
        a.sendBroadcast(absent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unknown", text(a, R.id.txt_battery_health));
        assertEquals("57%", text(a, R.id.txt_battery_level));
    }

    /** A scale step's gravity pivots the view on its own edge, wherever the view sits in its parent. */
    @Test
    public void scaleGravityPivotsOnTheViewsOwnEdge() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(100, 200, 150, 260);
        AnimStep step = new DpScaleItem(25, Gravity.RIGHT, Gravity.BOTTOM);
        ScaleAnimHelper helper = new ScaleAnimHelper(Collections.singletonList(step), view, null);
        helper.computeValues();
        helper.createAnimators();
        assertEquals(50f, view.getPivotX(), 0f);
        assertEquals(60f, view.getPivotY(), 0f);
    }
}
