package com.calmenix.supercooler.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.calmenix.supercooler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs the packages and lists one running service for each. */
    private void runApps(int count) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
            ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
            s.process = info.packageName;
            services.add(s);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    /** Starts the screen the way the home-screen shortcut does. */
    private ActivityController<ShortcutActivity> launch() {
        Intent shortcut = new Intent(app, ShortcutActivity.class).putExtra("shortcut", "shortcut1");
        return Robolectric.buildActivity(ShortcutActivity.class, shortcut).setup();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void shortcutClosesAppsThenShowsDrop() {
        runApps(13);
        // Animation frames run while the screen is set up, so the blade has done its turn.
        ShortcutActivity a = launch().get();
        assertEquals(View.GONE, a.findViewById(R.id.layout_anim).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_shortcut_result).getVisibility());
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        assertEquals(12, grid.getAdapter().getItemCount());
        idle(800);
        assertEquals(11, grid.getAdapter().getItemCount());

        idle(11 * 800 + 2000);
        assertNull("the emptied grid leaves the card", a.findViewById(R.id.recyclerView));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_dropped).getVisibility());
        assertEquals("C", ((TextView) a.findViewById(R.id.text_unit)).getText().toString());
        TextSwitcher counter = a.findViewById(R.id.text_cooler);
        float drop = Float.parseFloat(((TextView) counter.getCurrentView()).getText().toString());
        assertTrue("drop " + drop, drop >= 2f && drop < 4f);
        assertTrue(app.getSharedPreferences("preference", Context.MODE_PRIVATE).getLong("shortcut_time1", 0) > 0);

        a.findViewById(R.id.rootView).performClick();
        assertTrue("a tap outside closes the result", a.isFinishing());
        idle(10);
    }

    @Test
    public void justOptimizedTapOutsideAndPause() {
        runApps(1);
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putLong("shortcut_time1", System.currentTimeMillis() - 30000).commit();
        ActivityController<ShortcutActivity> c = Robolectric.buildActivity(ShortcutActivity.class,
                new Intent(app, ShortcutActivity.class)).create().start().resume();
        ShortcutActivity a = c.get(); // not shown yet: no animation frame has run
        a.findViewById(R.id.rootView).performClick();
        assertFalse("a tap outside does nothing while the blade spins", a.isFinishing());
        c.visible();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_shortcut_result).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_just_optimized).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_dropped).getVisibility());
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
        idle(10);

        ActivityController<ShortcutActivity> again = launch();
        again.pause();
        assertTrue("leaving the screen closes it", again.get().isFinishing());
    }
}
