/*
 * Robolectric tests for the notification cleaner screen, fed by a NotificationMonitorService that
 * collects three notifications from two installed apps before each test. The helpers come from
 * MonitorServiceTest by static import: they reset the ignore-list singleton, install launchable
 * apps and post notifications with ids 1 to 3, each posted id hours after the epoch. open()
 * follows the user's route: the monitor notification's content intent starts CPUActivity, which
 * forwards to the cleaner. The forwarded intent is then built into a live activity, and the start
 * queue is emptied so later checks see only what the test's own taps start.
 */
package com.calmenix.supercooler.notification;

import static com.calmenix.supercooler.notification.MonitorServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import com.calmenix.supercooler.CPUActivity;
import com.calmenix.supercooler.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class CleanerScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NotificationMonitorService> controller;
    private NotificationMonitorService service;

    @Before
    public void collectThree() {
        freshSingletons();
        install(app, "com.example.chat", "Chat", 0);
        install(app, "com.example.mail", "Mail", 0);
        // The service is only created and bound here; onListenerConnected is not called.
        controller = Robolectric.buildService(NotificationMonitorService.class).create().bind();
        service = controller.get();
        post(service, sbn(app, "com.example.chat", 1, "Hello", 0));
        // The mail notification has no title, so its row must show the placeholder title and hide
        // its message.
        post(service, sbn(app, "com.example.mail", 2, null, 0));
        post(service, sbn(app, "com.example.chat", 3, "Lunch", 0));
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /** Opens the cleaner as the monitor notification does: through the main screen. */
    NotificationCleanerActivity open() {
        Intent main = shadowOf(monitorNotification(app).contentIntent).getSavedIntent();
        // CPUActivity is created and at once destroyed only to let it forward; the intent it
        // starts must name the cleaner.
        Robolectric.buildActivity(CPUActivity.class, main).create().destroy();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationCleanerActivity.class.getName(), next.getComponent().getClassName());
        NotificationCleanerActivity a = Robolectric.buildActivity(NotificationCleanerActivity.class, next).setup().get();
        // Draining the looper lets the list fill and the ad callbacks finish before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the queue means a later getNextStartedActivity returns only intents started by
        // the test's taps.
        shadowOf(app).clearNextStartedActivities();
        return a;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsCollectedAndTapSendsContentIntent() {
        NotificationCleanerActivity a = open();
        RecyclerView list = a.findViewById(R.id.notification_list);
        // Three rows appear, newest first: ids 3, 2, 1.
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Chat", text(first, R.id.app_name));
        assertEquals("Lunch", text(first, R.id.notification_title));
        assertEquals("text 3", text(first, R.id.notification_message));
        // Id 3 was posted 3 × 3,600,000 = 10,800,000 ms after the epoch, formatted as HH:mm in the
        // default time zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(3_600_000L * 3)), text(first, R.id.notification_when));
        View untitled = list.getChildAt(1);
        assertEquals("Mail", text(untitled, R.id.app_name));
        assertEquals(a.getString(R.string.a_new_notification), text(untitled, R.id.notification_title));
        assertEquals(View.INVISIBLE, untitled.findViewById(R.id.notification_message).getVisibility());
        // the ad chain ran to its end (no fill) and added no row
        assertTrue(ShadowLog.getLogsForTag("CleanerActivity").stream().anyMatch(l -> l.msg.startsWith("onError")));

        // Tapping the untitled row sends its content intent, action "open.2", and removes the
        // entry. The list keeps ids 3 and 1 in that order, so index 1 is id 1.
        untitled.performClick();
        assertEquals("open.2", shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, service.getEntries().size());
        assertEquals(1, service.getEntries().get(1).notification.getId());
    }

    @Test
    public void closeSwipeAndCleanAllRemoveRows() {
        NotificationCleanerActivity a = open();
        RecyclerView list = a.findViewById(R.id.notification_list);
        // The close button on the first row (id 3) removes it, leaving ids 2 and 1.
        list.getChildAt(0).findViewById(R.id.notification_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, service.getEntries().get(0).notification.getId());

        // A swipe also removes the row (id 2) but, unlike a tap, starts nothing.
        swipe(list, list.getChildAt(0));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, service.getEntries().size());
        assertEquals(1, service.getEntries().get(0).notification.getId());

        a.findViewById(R.id.main_title_right_button).performClick();
        assertEquals(NotificationSettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Clean-all empties the adapter and the service and cancels the monitor notification at
        // once, but the activity finishes only after a delay of under a second.
        a.findViewById(R.id.btn_clean_all).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, service.getEntries().size());
        assertNull(monitorNotification(app));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
    }

    /**
     * Drags from x = 10 to x = 610 in ten 60 px steps, 10 ms apart, through the row's vertical
     * middle in list coordinates. It then idles a second so the swipe animation and removal can
     * finish.
     */
    static void swipe(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 60, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 610, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void reboundRowsShowTheirOwnContent() {
        RecyclerView list = open().findViewById(R.id.notification_list);
        RecyclerView.Adapter ad = list.getAdapter();
        // One holder is bound first to row 1 (untitled, message hidden) and then to row 0; the
        // message must be visible again, so binding has to reset visibility rather than only hide
        // it.
        RecyclerView.ViewHolder row = ad.createViewHolder(list, 0);
        ad.bindViewHolder(row, 1);
        ad.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.notification_message).getVisibility());

        // Two ad entries share one view-type-1 holder; after it is rebound from the duAd entry to
        // the nativeAd entry, the media view must show and the image strip must be gone.
        NotificationEntry du = new NotificationEntry(), fb = new NotificationEntry();
        du.duAd = new com.duapps.ad.f(app, 1);
        fb.nativeAd = new com.facebook.ads.NativeAd(app, "p");
        ad = new NotificationListAdapter(app, Arrays.asList(du, fb));
        row = ad.createViewHolder(list, 1);
        ad.bindViewHolder(row, 0);
        ad.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.native_ad_media).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.native_ad_imges).getVisibility());
    }

    @Test
    public void cleanAllLetsTheRemovedRowsGo() {
        NotificationCleanerActivity a = open();
        RecyclerView list = a.findViewById(R.id.notification_list);
        a.findViewById(R.id.btn_clean_all).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second after clean-all the item animator must have stopped and no child views may be
        // left.
        assertFalse(list.getItemAnimator().isRunning());
        assertEquals(0, list.getChildCount());
    }
}
