package com.calmenix.supercooler.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.calmenix.supercooler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class CleanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("preference", Context.MODE_PRIVATE);

    /** Installs the apps (labelled "App i" or "System i"), each with a running service. */
    private void runApps(int count, boolean system) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(am.getRunningServices(100));
        for (int i = 0; i < count; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = (system ? "com.system.app" : "com.user.app") + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = (system ? "System " : "App ") + i;
            info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(info);
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.process = info.packageName;
            services.add(service);
        }
        shadowOf(am).setServices(services);
    }

    private CleanActivity start(Intent intent) {
        return Robolectric.buildActivity(CleanActivity.class, intent).setup().get();
    }
    /** Lets the scan (a real loader thread) run until the list or another screen shows. */
    private CleanActivity scan(Intent intent) throws InterruptedException {
        CleanActivity a = start(intent);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && list.getChildCount() == 0 && !a.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return a;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsUserAppsByScoreAndCleansCheckedOnes() throws Exception {
        runApps(3, false);
        runApps(1, true);
        CleanActivity a = scan(new Intent(app, CleanActivity.class).putExtra("temperature", 36.5f));
        assertEquals("36.5\u02daC  Temperature normal", text(a.getWindow().getDecorView(), R.id.temperature_text));
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals(3, list.getChildCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            names.add(text(list.getChildAt(i), R.id.name));
            // Highest score, so highest risk level, first.
            if (i > 0) assertTrue(text(list.getChildAt(i), R.id.level).compareTo(text(list.getChildAt(i - 1), R.id.level)) <= 0);
        }
        assertEquals(new HashSet<>(Arrays.asList("App 0", "App 1", "App 2")), names);

        View top = list.getChildAt(0);
        top.findViewById(R.id.ripple).performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(detail).getMessage().toString().contains("Risk level: " + text(top, R.id.level) + " / 5"));
        detail.dismiss();

        View clean = a.findViewById(R.id.clear_button);
        for (int i : new int[]{0, 1, 2}) list.getChildAt(i).findViewById(R.id.cpu_checkbox).performClick();
        assertFalse(clean.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        for (int i : new int[]{1, 2}) list.getChildAt(i).findViewById(R.id.cpu_checkbox).performClick();
        assertTrue(clean.isEnabled());
        Set<String> checked = new HashSet<>(Arrays.asList(text(list.getChildAt(1), R.id.name), text(list.getChildAt(2), R.id.name)));

        long before = System.currentTimeMillis();
        // Frames follow the clock from here, so each app's step of the deep clean can be seen.
        ShadowChoreographer.setPaused(true);
        clean.performClick();
        ViewGroup anim = a.findViewById(R.id.deep_clean_anim_view);
        Set<String> played = new HashSet<>();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String shown = ((TextView) anim.getChildAt(1)).getText().toString();
            if (!shown.isEmpty()) played.add(shown);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(checked, played);
        assertTrue(prefs.getLong("clear_time", 0) >= before);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(".ui.CoolResultActivity", next.getComponent().getShortClassName());
    }

    @Test
    public void emptyScanOpensNoProcessResultAndHelpOpens() throws Exception {
        CleanActivity a = scan(new Intent(app, CleanActivity.class));
        a.findViewById(R.id.main_title_right_button).performClick();
        assertEquals(".ui.HelpWeb", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        // The empty result is shown a second after the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(".ui.CoolResultActivity", result.getComponent().getShortClassName());
        assertEquals(97, result.getIntExtra("animAction", 0));
    }

    @Test
    public void listShowsAtMostFifteenApps() throws Exception {
        runApps(17, false);
        CleanActivity a = scan(new Intent(app, CleanActivity.class));
        assertEquals(15, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void warnsAboveThirtyEightInEitherUnitAndShortcutUsesBattery() {
        CleanActivity a = start(new Intent(app, CleanActivity.class).putExtra("temperature", 38.5f));
        assertEquals("38.5\u02daC  Overheating", text(a.getWindow().getDecorView(), R.id.temperature_text));
        assertEquals(app.getResources().getColor(R.color.main_page_warning_red),
                ((ColorDrawable) a.findViewById(R.id.main_title).getBackground()).getColor());

        // 38 ˚C from the battery, not the 45 ˚C passed, and the limit converted too: not above it.
        prefs.edit().putBoolean("temperature_unit", false).putInt("BATTERY_TEMPERATURE_KEY", 38).commit();
        a = start(new Intent(app, CleanActivity.class).putExtra("temperature", 45f).putExtra("shortcut", "shortcut"));
        assertEquals("100.4\u02daF  Temperature normal", text(a.getWindow().getDecorView(), R.id.temperature_text));
    }

    /** An adapter over a fresh list, with a high-risk (score 30) and a low-risk (score 3) app added one by one. */
    private MemoryCleanAdapter addTwoApps(RecyclerView list) {
        MemoryCleanAdapter adapter = new MemoryCleanAdapter(new ArrayList<>(), list.getContext(), selected -> { });
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        for (int score : new int[]{30, 3}) {
            com.calmenix.supercooler.model.AppInfo info = new com.calmenix.supercooler.model.AppInfo();
            info.packageName = "com.user.app" + score;
            info.title = "App " + score;
            info.score = score;
            adapter.addItems(Collections.singletonList(info));
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        return adapter;
    }

    @Test
    public void addedAppsShowAfterTheListedOnes() {
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        addTwoApps(list);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) shown.add(text(list.getChildAt(i), R.id.name));
        assertEquals(new HashSet<>(Arrays.asList("App 30", "App 3")), shown);
    }

    @Test
    public void rowReboundToLowRiskAppHidesWarning() {
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        MemoryCleanAdapter adapter = addTwoApps(list);
        MemoryCleanAdapter.MemoryCleanViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.bindItem(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.icon_warning).getVisibility());
        adapter.bindItem(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.icon_warning).getVisibility());
    }

    @Test
    public void leavingDuringTheScanOpensNoResultPage() throws Exception {
        // Frames follow the clock, so the scan is still running when the screen goes.
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(CleanActivity.class, new Intent(app, CleanActivity.class)).setup().pause().stop().destroy();
        for (int i = 0; i < 150; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
