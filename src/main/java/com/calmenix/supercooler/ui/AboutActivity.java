/*
 * Shows the about screen after logging a screen visit, and closes itself when the title bar's left
 * button is tapped.
 */
package com.calmenix.supercooler.ui;

import android.os.Bundle;
import android.view.View;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.base.BaseActivity;
import com.calmenix.supercooler.utils.AnalyticsTracker;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen("about_screen_visit");

        // The layout must be set before findViewById, which otherwise finds nothing.
        setContentView(R.layout.setting_about);

        // The cast requires main_title to be a MainTitle, or it throws ClassCastException.
        MainTitle mainTitle = (MainTitle) findViewById(R.id.main_title);
        mainTitle.setLeftButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });

    }
}
