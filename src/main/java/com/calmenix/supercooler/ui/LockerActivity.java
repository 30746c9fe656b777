/*
 * Shows one switch for the lock screen setting, backed by the "setting_screen" preference, and the
 * title bar's left button closes the screen. The switch starts from the stored value, and each
 * toggle writes the new value and sends one analytics event labelled open or close.
 */
package com.calmenix.supercooler.ui;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.base.BaseActivity;
import com.calmenix.supercooler.utils.AnalyticsTracker;
import com.calmenix.supercooler.utils.SharedPrefs;

public class LockerActivity extends BaseActivity {

    private SwitchCompat switchButton;
    private SharedPrefs sharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen_setting_layout);

        MainTitle mainTitle = (MainTitle) findViewById(R.id.main_title);
        mainTitle.setLeftButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        switchButton = (SwitchCompat) findViewById(R.id.btn_switch);
        sharedPrefs = SharedPrefs.getInstance(this);
        // true is passed as the fallback value for this read.
        switchButton.setChecked(sharedPrefs.getBoolean("setting_screen", true));

        // The listener is attached after setChecked, so restoring the stored state neither writes
        // the preference nor sends an event.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    System.out.println("勾选了...");
                    sharedPrefs.putBoolean("setting_screen", true);
                    AnalyticsTracker.trackLabeledEvent("setting","setting_locker","open");
                } else {
                    System.out.println("没勾选了...");
                    sharedPrefs.putBoolean("setting_screen", false);
                    AnalyticsTracker.trackLabeledEvent("setting","setting_locker","close");
                }
            }
        });


    }
}
