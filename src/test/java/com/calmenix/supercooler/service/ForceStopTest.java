package com.calmenix.supercooler.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.ui.CleanActivity;
import com.calmenix.supercooler.ui.CoolResultActivity;
import com.calmenix.supercooler.windowmanager.OverlayWindowHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ForceStopTest.ShadowNodeSearch.class)
public class ForceStopTest {
    private static final Integer CLICK = AccessibilityNodeInfo.ACTION_CLICK;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Finds a node's children by text, as the system's search does (Robolectric has none). */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowNodeSearch extends ShadowAccessibilityNodeInfo {
        @RealObject
        AccessibilityNodeInfo node;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo child = node.getChild(i);
                if (child.getText().toString().toLowerCase().contains(text.toLowerCase())) {
                    found.add(child);
                }
            }
            return found;
        }
    }

    private static AccessibilityNodeInfo node(AccessibilityNodeInfo parent, String className, String text, boolean enabled) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setClassName(className);
        n.setText(text);
        n.setEnabled(enabled);
        n.setClickable(true);
        shadowOf(parent).addChild(n);
        return n;
    }

    private static void send(SettingAbService service, String className, AccessibilityNodeInfo source) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName("com.android.settings");
        e.setClassName(className);
        shadowOf(e).setSourceNode(source);
        service.onAccessibilityEvent(e);
    }

    private static final String APP_INFO = "com.android.settings.applications.InstalledAppDetailsTop";

    @Test
    public void serviceStopsAppAndConfirms() {
        SettingAbService.paused = false;
        SettingAbService service = Robolectric.setupService(SettingAbService.class);
        AccessibilityNodeInfo screen = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo label = node(screen, "android.widget.TextView", "Force stop", true);
        AccessibilityNodeInfo stop = node(screen, "android.widget.Button", "Force stop", true);
        send(service, APP_INFO, screen);
        assertEquals(Arrays.asList(CLICK), shadowOf(stop).getPerformedActions());
        assertTrue("only buttons are clicked", shadowOf(label).getPerformedActions().isEmpty());

        AccessibilityNodeInfo dialog = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo cancel = node(dialog, "android.widget.Button", "Cancel", true);
        AccessibilityNodeInfo ok = node(dialog, "android.widget.Button", "OK", true);
        send(service, "android.app.AlertDialog", dialog);
        assertEquals(Arrays.asList(CLICK), shadowOf(ok).getPerformedActions());
        assertTrue(shadowOf(cancel).getPerformedActions().isEmpty());
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void serviceSkipsDisabledButtonAndPausedEvents() {
        SettingAbService service = Robolectric.setupService(SettingAbService.class);
        AccessibilityNodeInfo screen = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo stop = node(screen, "android.widget.Button", "FORCE STOP", false);
        SettingAbService.paused = false;
        send(service, APP_INFO, screen);
        assertTrue("a disabled stop button is left alone", shadowOf(stop).getPerformedActions().isEmpty());

        stop.setEnabled(true);
        SettingAbService.paused = true;
        send(service, APP_INFO, screen);
        assertTrue("paused, events are ignored", shadowOf(stop).getPerformedActions().isEmpty());
        SettingAbService.paused = false;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Two running apps, and the clean screen once it lists them. */
    private ActivityController<CleanActivity> cleanScreenListing(boolean accessibilityOn) throws Exception {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String p : new String[]{"com.example.one", "com.example.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(info);
            ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
            s.process = p;
            services.add(s);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
        if (accessibilityOn) enableAccessibility();
        ActivityController<CleanActivity> c = Robolectric.buildActivity(CleanActivity.class,
                new Intent(app, CleanActivity.class).putExtra("temperature", 36f)).setup();
        RecyclerView list = c.get().findViewById(R.id.recyclerView);
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertEquals(2, list.getAdapter().getItemCount());
        return c;
    }

    private void enableAccessibility() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.calmenix.supercooler/.service.SettingAbService");
    }

    /** The app whose settings page was opened next, or null. */
    private String nextSettingsPage() {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        return next.getData().getSchemeSpecificPart();
    }

    @Test
    public void forceCleanOpensEachAppThenResult() throws Exception {
        CleanActivity a = cleanScreenListing(true).get();
        // The force button shows on Android 6 and older; its click is what starts the force clean.
        a.findViewById(R.id.btn_clean_force).performClick();
        assertTrue(OverlayWindowHelper.getInstance().isShowing());

        idle(1000);
        assertEquals("com.example.one", nextSettingsPage());
        idle(2100);
        assertEquals("com.example.two", nextSettingsPage());
        idle(4000);
        assertFalse(OverlayWindowHelper.getInstance().isShowing());
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(CoolResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void forceCleanWaitsForAccessibilityAndStopsOnHomeKey() throws Exception {
        ActivityController<CleanActivity> c = cleanScreenListing(false);
        c.get().findViewById(R.id.btn_clean_force).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(OverlayWindowHelper.getInstance().isShowing());

        enableAccessibility();
        c.pause().resume();
        assertTrue("back from the settings, the force clean starts", OverlayWindowHelper.getInstance().isShowing());
        idle(1000);
        assertEquals("com.example.one", nextSettingsPage());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(10000);
        assertFalse(OverlayWindowHelper.getInstance().isShowing());
        assertTrue(SettingAbService.paused);
        assertNull("no further app is opened", nextSettingsPage());
        assertFalse(c.get().isFinishing());
    }
}
