package com.calmenix.supercooler;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calmenix.supercooler");
        CPUActivity a = Robolectric.buildActivity(CPUActivity.class, launch).setup().get();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        a.sendBroadcast(battery);
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("TEMP " + ((TextView) a.findViewById(R.id.cpu_temperature)).getText());
        System.out.println("CPU " + ((TextView) a.findViewById(R.id.main_cpu_tv)).getText());
        System.out.println("MEM " + ((TextView) a.findViewById(R.id.main_memory_tv)).getText());
    }
}
