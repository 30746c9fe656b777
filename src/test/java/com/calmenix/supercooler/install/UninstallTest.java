/*
 * Robolectric tests of the uninstall flow. appRemoved sends the package-removed broadcast straight
 * to the receiver named in the manifest and returns whatever activity it started. The tests then
 * drive UnloadActivity through its shredder animation and result card by advancing the main
 * looper, and check which taps close the screen at each stage.
 */
package com.calmenix.supercooler.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calmenix.supercooler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UninstallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * What Android sends once an app and its data are gone, to the receiver that the manifest
     * names for it (Robolectric's own matching leaves out the manifest's data scheme).
     */
    private Intent appRemoved() {
        // ACTION_PACKAGE_FULLY_REMOVED with a package: data URI, the form Android sends; the
        // package name itself is arbitrary.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.gone"));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(removed, 0);
        // Exactly one receiver must be declared for this action; otherwise the test fails here.
        assertEquals(1, receivers.size());
        // Naming the class makes the broadcast explicit, so it reaches that receiver whatever
        // filter matching does.
        removed.setClassName(app, receivers.get(0).activityInfo.name);
        app.sendBroadcast(removed);
        // Runs the receiver's work before the started activity is read; the result is null when
        // the receiver started none.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void removedAppOpensShredderThenResult() {
        Intent started = appRemoved();
        assertEquals(UnloadActivity.class.getName(), started.getComponent().getClassName());

        // Built from the very intent the receiver sent, so any extras it carries reach the
        // activity.
        UnloadActivity a = Robolectric.buildActivity(UnloadActivity.class, started).setup().get();
        String debris = ((TextView) a.findViewById(R.id.text_cooler)).getText().toString();
        // The debris figure follows a space and lies between 3.0 and 4.9, with M as its unit.
        assertTrue(debris, debris.matches(".* [34]\\.\\d"));
        assertEquals("M", ((TextView) a.findViewById(R.id.text_unit)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_dropped).getVisibility());

        // 4 s of looper time is enough for the shredder to end and the result card to replace it.
        idle(4000);
        assertEquals(View.GONE, a.findViewById(R.id.layout_anim).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_shortcut_result).getVisibility());
        a.findViewById(R.id.rootView).performClick();
        assertTrue("hide closes the screen once the result shows", a.isFinishing());
        idle(10);
    }

    @Test
    public void reminderOffAndEarlyTaps() {
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putBoolean("uninstall_remind", false).commit();
        // appRemoved still checks that exactly one receiver is declared; only the activity start
        // is left out.
        assertNull("switched off, nothing opens", appRemoved());

        // Without an intent, buildActivity uses a default one, so nothing from the receiver
        // reaches the screen.
        UnloadActivity a = Robolectric.buildActivity(UnloadActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_anim).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_shortcut_result).getVisibility());
        // The same rootView tap that closes the screen in the test above does nothing here,
        // because the shredder has not yet ended; btn_close, tapped after 4 s, does finish it.
        a.findViewById(R.id.rootView).performClick();
        assertFalse("hide does nothing while the shredder runs", a.isFinishing());
        idle(4000);
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
        idle(10);
    }
}
