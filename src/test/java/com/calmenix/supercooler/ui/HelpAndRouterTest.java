/*
 * Robolectric tests for two small screens: HelpWeb, which loads a bundled HTML asset chosen by
 * locale into its WebView and closes on the title's left button, and MiddleActivity, which routes
 * by the time since the last clean stored as "clear_time". The router test builds the activity
 * with create() only and takes the intent it started.
 */
package com.calmenix.supercooler.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.webkit.WebView;

import com.calmenix.supercooler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpAndRouterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String helpPage() throws Exception {
        HelpWeb help = Robolectric.buildActivity(HelpWeb.class, new Intent(app, HelpWeb.class)).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.help_web)).getLastLoadedUrl();
        // Stripping the asset prefix opens the same file from the APK assets; read() returns -1 on
        // an empty file, so a result above 0 proves the page exists and has content.
        try (InputStream page = app.getAssets().open(url.replace("file:///android_asset/", ""))) {
            assertTrue(page.read() > 0);
        }
        help.findViewById(R.id.main_title_left_button).performClick();
        assertTrue(help.isFinishing());
        return url;
    }

    @Test
    public void helpLoadsTheBundledPageForTheLocaleAndBackCloses() throws Exception {
        assertEquals("file:///android_asset/web_en.html", helpPage());
        // The new qualifiers apply to activities built after this call, so the second page is
        // chosen for Simplified Chinese.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("file:///android_asset/web_cn.html", helpPage());
    }

    private Intent route(long sinceLastClean) {
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putLong("clear_time", System.currentTimeMillis() - sinceLastClean).commit();
        // Only create() runs, because the router starts its target and finishes inside onCreate.
        Activity router = Robolectric.buildActivity(MiddleActivity.class, new Intent(app, MiddleActivity.class)).create().get();
        assertTrue(router.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shortcutRouterCleansAfterThreeMinutesElseShowsTheCooling() {
        // 181 s is past the 180 s limit, so the router starts a clean; 170 s is under it, so it
        // shows the cooling screen with animAction 99.
        Intent clean = route(181000);
        assertEquals(CleanActivity.class.getName(), clean.getComponent().getClassName());
        assertEquals("shortcut", clean.getStringExtra("shortcut"));
        Intent result = route(170000);
        assertEquals(CoolResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(99, result.getIntExtra("animAction", 0));
    }
}
