/*
 * Robolectric tests for the menu on CPUActivity, which opens from the title's right button; each
 * row in "menu_area" starts a screen, a chooser, a dialog or a shortcut broadcast, and the menu
 * hides after the click. clickRow() returns the next started intent, so each call consumes one
 * intent from the application's queue. The notification row picks its screen from whether
 * NotificationMonitorService is an enabled listener, from the cleaner switch and from the
 * notifications the service holds.
 */
package com.calmenix.supercooler.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.*;
import android.widget.ImageView;

import com.calmenix.supercooler.CPUActivity;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.notification.NotificationMonitorService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("preference", Context.MODE_PRIVATE);
    private ActivityController<CPUActivity> controller;
    private CPUActivity main;
    private View menu;

    @Before
    public void openMainScreen() {
        controller = Robolectric.buildActivity(CPUActivity.class, new Intent(app, CPUActivity.class)).setup();
        main = controller.get();
        menu = main.findViewById(R.id.setting_menu);
    }

    @After
    public void closeMainScreen() {
        controller.pause().stop().destroy();
    }

    /** Opens the menu with the title's right button, clicks row `index` (0 = settings), gives the started intent. */
    private Intent clickRow(int index) {
        main.findViewById(R.id.main_title_right_button).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        ViewGroup rows = menu.findViewById(R.id.menu_area);
        ((ViewGroup) rows.getChildAt(index)).getChildAt(0).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        // Idling the main looper lets work posted by the click run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private String screen(int index) {
        return clickRow(index).getComponent().getShortClassName();
    }

    @Test
    public void menuRowsDoTheirJobs() {
        assertEquals(".ui.SettingsActivity", screen(0));

        Intent share = clickRow(1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://share.example/app", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Sharing clears "red_point_once", which also swaps the title's right icon to the info
        // image.
        assertFalse(prefs.getBoolean("red_point_once", true));
        ImageView titleIcon = main.findViewById(R.id.main_title_right_icon);
        assertEquals(R.mipmap.title_bar_button_info, shadowOf(titleIcon.getDrawable()).getCreatedFromResId());

        // The mail row also wraps its intent in a chooser; the wrapped intent is a SENDTO to a
        // mailto address.
        Intent mail = clickRow(2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        clickRow(4);
        assertEquals("Rate us", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        clickRow(5);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The shortcut row broadcasts rather than starting an activity, so the latest broadcast is
        // checked.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.calmenix.supercooler.share.ShortcutActivity", target.getComponent().getClassName());
        assertEquals("shortcut1", target.getStringExtra("shortcut"));

        main.findViewById(R.id.main_title_right_button).performClick();
        long t = SystemClock.uptimeMillis();
        // A touch-down 5 px in from the menu's left and bottom edges, away from the rows, closes
        // the menu.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, menu.getHeight() - 5, 0));
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void notificationRowRoutesByListenerSwitchAndEntries() {
        // With no enabled listener, the row opens the guide and clears "red_point_once".
        assertEquals(".notification.NotificationGuideActivity", screen(3));
        assertFalse(prefs.getBoolean("red_point_once", true));

        // Listing the service in the secure setting makes it count as an enabled listener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        prefs.edit().putBoolean("notification_cleaner_switch_key", false).commit();
        // With the cleaner switch off, the row's intent carries "from" = "menu_notification".
        assertEquals("menu_notification", clickRow(3).getStringExtra("from"));
        prefs.edit().putBoolean("notification_cleaner_switch_key", true).commit();
        // The created service takes the posted notification below, and once one is posted the row
        // opens the cleaner rather than the settings screen.
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        assertEquals(".notification.NotificationSettingsActivity", screen(3));
        Notification n = new Notification.Builder(app).setSmallIcon(android.R.drawable.star_on).build();
        service.onNotificationPosted(new StatusBarNotification("com.example.mail", "com.example.mail", 1, null,
                10000, 0, 0, n, android.os.Process.myUserHandle(), 1000L));
        assertEquals(".notification.NotificationCleanerActivity", screen(3));
        // onDestroy is called by hand because the service was built with create() only.
        service.onDestroy();
    }
}
