/*
 * Shows the settings screen and binds its controls to SharedPrefs keys: the temperature_unit
 * switch (checked means Celsius) also updates the unit label, while the temperature_remind and
 * uninstall_remind switches only store their flags. Every switch is read with a default of true.
 * The locker row is made visible once more than twelve hours have passed since installation_time
 * and while open_lock is true; it and the introduction row open their own activities.
 */
package com.calmenix.supercooler.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.base.BaseActivity;
import com.calmenix.supercooler.ui.widget.MaterialRippleLayout;
import com.calmenix.supercooler.utils.AnalyticsTracker;
import com.calmenix.supercooler.utils.SharedPrefs;

public class SettingsActivity extends BaseActivity {

    private SwitchCompat unitSwitch;
    private SwitchCompat remindSwitch;
    private SharedPrefs prefs;
    private TextView unitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        // The single prefs instance read and written by every listener below.
        prefs = SharedPrefs.getInstance(this);

        MainTitle mainTitle = (MainTitle) findViewById(R.id.main_title);
        mainTitle.setLeftButtonOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final MaterialRippleLayout settingLocker = (MaterialRippleLayout) findViewById(R.id.setting_locker);
        settingLocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, LockerActivity.class));
            }
        });
        // Read with no default; 60 * 60 * 1000 * 12 is 43,200,000 ms, twelve hours.
        final long installationTime = SharedPrefs.getInstance(this).getLong("installation_time");
        // Only ever made visible here, so otherwise the row keeps the visibility set in
        // setting_layout.
        if(System.currentTimeMillis() - installationTime > 60 * 60 * 1000 * 12 && prefs.getBoolean("open_lock",true)){
            settingLocker.setVisibility(View.VISIBLE);
        }

        MaterialRippleLayout settingIntroduction = (MaterialRippleLayout) findViewById(R.id.setting_introduction);
        settingIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, IntroductionActivity.class));
            }
        });

        unitText = (TextView) findViewById(R.id.tv_unit);
        // Label and switch read temperature_unit with the same default true, so on first launch
        // both show Celsius.
        if (prefs.getBoolean("temperature_unit", true)) {
            unitText.setText("˚C");
        } else {
            unitText.setText("˚F");
        }
        unitSwitch = (SwitchCompat) findViewById(R.id.btn_unit_switch);
        // Set before the listener is attached, so restoring the saved value neither rewrites it
        // nor logs an analytics event.
        unitSwitch.setChecked(prefs.getBoolean("temperature_unit", true));
        unitSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the preference and updates the label together, so they stay
                // in step.
                if (isChecked) {
                    System.out.println("勾选了...");
                    prefs.putBoolean("temperature_unit", true);
                    unitText.setText("˚C");
                    // The event is named for the Fahrenheit setting, so choosing Celsius logs
                    // close and choosing Fahrenheit logs open.
                    AnalyticsTracker.trackLabeledEvent("setting", "setting_fahrenheit", "close");
                } else {
                    System.out.println("没勾选了...");
                    prefs.putBoolean("temperature_unit", false);
                    AnalyticsTracker.trackLabeledEvent("setting", "setting_fahrenheit", "open");
                    unitText.setText("˚F");
                }
            }
        });

        // remindSwitch is reassigned below; each switch keeps the listener attached while the
        // field pointed at it.
        remindSwitch = (SwitchCompat) findViewById(R.id.bt_down_remind_switch);
        remindSwitch.setChecked(prefs.getBoolean("temperature_remind", true));
        remindSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // APP冷却提醒
                    System.out.println("勾选了...");
                    prefs.putBoolean("temperature_remind", true);
                    AnalyticsTracker.trackLabeledEvent("setting", "setting_down_remind", "open");
                } else {
                    System.out.println("没勾选了...");
                    prefs.putBoolean("temperature_remind", false);
                    AnalyticsTracker.trackLabeledEvent("setting", "setting_down_remind", "close");
                }
            }
        });

        remindSwitch = (SwitchCompat) findViewById(R.id.bt_uninstall_remind_switch);
        remindSwitch.setChecked(prefs.getBoolean("uninstall_remind", true));
        // Unlike the other two switches, this one logs no analytics event.
        remindSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    System.out.println("勾选了...");
                    prefs.putBoolean("uninstall_remind", true);
                } else {
                    System.out.println("没勾选了...");
                    prefs.putBoolean("uninstall_remind", false);
                }
            }
        });
    }
}
