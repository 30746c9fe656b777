/*
 * Turns system broadcasts into calls on a SystemEventListener: battery changes, minute ticks and
 * timezone changes, screen off during a call, and the home key closing system dialogs. The
 * constructor first pushes the stored CPU percent, temperature, time and date to the listener,
 * then registers one receiver on the given context, which unregister later releases on that
 * context. Battery broadcasts also re-read the stored CPU and temperature values, both defaulting
 * to 35.
 */
package com.calmenix.supercooler.locker.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calmenix.supercooler.utils.SharedPrefs;

/**
 * 系统时间变化、时区变化、电池状态变化、屏幕关闭、Home键监听
 */
public class SystemEventMonitor {
    private BroadcastReceiver receiver;
    public SystemEventMonitor(Context context, final SystemEventListener listener) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_OFF:
                        // Screen off only requests a close while PhoneCallReceiver reports a
                        // ringing or active call.
                        if (PhoneCallReceiver.inCall) {
                            listener.onCloseRequested();
                        }
                        break;
                    case Intent.ACTION_BATTERY_CHANGED:
                        if (listener != null) {
                            listener.onBatteryChanged(intent);
                        }
                        // The CPU and temperature figures come from shared preferences, not from
                        // the battery intent, so they change only when something else stores new
                        // values.
                        int cpuPercentage = SharedPrefs.getInstance(context).getInt("BATTERY_CUP_PERCENT_KEY", 35);
                        listener.onCpuPercentChanged(cpuPercentage);
                        int temperature = SharedPrefs.getInstance(context).getInt("BATTERY_TEMPERATURE_KEY", 35);
                        listener.onTemperatureChanged(temperature);
                        break;
                    // The time tick arrives once a minute, so the shown time and date refresh at
                    // that rate.
                    case Intent.ACTION_TIME_TICK:
                    case Intent.ACTION_TIMEZONE_CHANGED:
                        if (listener != null) {
                            listener.onTimeChanged(ClockUtils.formatTime(context));
                            listener.onDateChanged(ClockUtils.formatDate(context));
                        }
                        break;
                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        String reason = intent.getStringExtra("reason");
                        // Only the "homekey" reason requests a close; other dialog-closing reasons
                        // are ignored.
                        if (listener != null && "homekey".equals(reason)) {
                            listener.onCloseRequested();
                        }
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        //初始化一次
        if(listener != null){
            int cpuPercentage = SharedPrefs.getInstance(context).getInt("BATTERY_CUP_PERCENT_KEY", 35);
            listener.onCpuPercentChanged(cpuPercentage);
            int temperature = SharedPrefs.getInstance(context).getInt("BATTERY_TEMPERATURE_KEY", 35);
            listener.onTemperatureChanged(temperature);
            listener.onTimeChanged(ClockUtils.formatTime(context));
            listener.onDateChanged(ClockUtils.formatDate(context));
        }
        // Battery changed is a sticky broadcast, so registering usually delivers the latest
        // battery intent right away.
        context.registerReceiver(receiver, filter);
    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public interface SystemEventListener {
        void onCloseRequested();

        void onBatteryChanged(Intent intent);
        
        void onCpuPercentChanged(int percent);
        
        void onTemperatureChanged(int temperature);

        void onTimeChanged(String time);

        void onDateChanged(String date);
    }


}
