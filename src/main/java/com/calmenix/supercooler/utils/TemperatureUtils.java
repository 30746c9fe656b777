/*
 * Static helpers whose only shared state is appContext, which init must set before getAppIcon is
 * called. getCpuUsage takes two /proc/stat samples through readCpuTimes and returns the busy share
 * between them. getMemoryUsage reads ActivityManager's memory info, and readProcessList runs top
 * once and returns its text for ProcessListParser. getCpuUsage and readProcessList both block the
 * calling thread while they wait.
 */
package com.calmenix.supercooler.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Locale;

public class TemperatureUtils {
    /**
     * Time between the two /proc/stat samples of getCpuUsage; it also paces the callers' loops.
     */
    private static final long CPU_SAMPLE_INTERVAL = 1000;
    private static Context appContext;

    /**
     * Called once from the app's start, so that getAppIcon can work without a Context.
     */
    public static void init(Context context) {
        // The application context is kept rather than the one passed in, so the static field never
        // holds an Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Worked example: 36.6 °C gives 36.6 × 9 / 5 + 32 = 97.88; times ten, that rounds to 979, so
     * the result is 97.9.
     */
    public static float celsiusToFahrenheit(float celsius) {
        // Rounded to one decimal, as the Celsius values are.
        return Math.round((celsius * 9 / 5 + 32) * 10) / 10f;
    }

    /**
     * Gives the same result as celsiusToFahrenheit, under a second name.
     */
    public static float toFahrenheit(float celsius) {
        return celsiusToFahrenheit(celsius);
    }

    /**
     * The app's launcher icon, or the system's default icon when no such package is installed
     * (for example when a process name is passed).
     */
    public static Drawable getAppIcon(String packageName) {
        // If init has not run, appContext is still null and this line throws NullPointerException.
        PackageManager pm = appContext.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /**
     * Upper-case ISO country of the SIM, else of the network; "" when neither is known.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service the method returns "" rather than null, so callers never get
        // null.
        if (tm == null) {
            return "";
        }
        String country = tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = tm.getNetworkCountryIso();
        }
        // Locale.US keeps the upper-casing the same whatever the device language.
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /**
     * Share of CPU time spent busy between two /proc/stat samples taken CPU_SAMPLE_INTERVAL ms
     * apart, from 0 to 1. Blocks for that interval; gives 0 when /proc/stat can't be read.
     */
    public static float getCpuUsage() {
        long[] first = readCpuTimes();
        try {
            // An interrupt ends the sleep early and sets the interrupt flag again; the second
            // sample is still taken, over the shorter span.
            Thread.sleep(CPU_SAMPLE_INTERVAL);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long[] second = readCpuTimes();
        if (first == null || second == null) {
            return 0f;
        }
        long total = second[0] - first[0];
        long idle = second[1] - first[1];
        // Avoids dividing by zero when no jiffies passed between the two samples.
        if (total <= 0) {
            return 0f;
        }
        // For example, if 100 jiffies passed and 25 of them were idle, the result is 75 / 100 =
        // 0.75.
        return (float) (total - idle) / total;
    }

    /**
     * Total and idle (idle + iowait) jiffies from the "cpu" line of /proc/stat, or null.
     */
    private static long[] readCpuTimes() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/stat"));
            // The first line is the aggregate "cpu" line, followed by user, nice, system, idle,
            // iowait and further counters. A missing file or a field that does not parse lands in
            // the catch and gives null.
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            // Starts at 1 to skip the "cpu" label, then adds every counter after it to the total.
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            // Field 4 is idle and field 5 is iowait; both count as not busy.
            long idle = Long.parseLong(fields[4]);
            if (fields.length > 5) {
                idle += Long.parseLong(fields[5]);
            }
            return new long[]{total, idle};
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Percent of RAM in use, from 0 to 100.
     */
    public static float getMemoryUsage(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Worked example: 4000 MB total with 1000 MB available gives 3000 × 100 / 4000 = 75.
        return (info.totalMem - info.availMem) * 100f / info.totalMem;
    }

    /**
     * The output of "top -n 1", one process a line: PID PR CPU% S #THR VSS RSS PCY UID Name.
     * ProcessListParser splits it. Gives what was read so far ("" at worst) when the command fails.
     */
    public static String readProcessList() {
        StringBuilder out = new StringBuilder();
        Process process = null;
        BufferedReader reader = null;
        try {
            // Runs top as a separate process and reads its standard output line by line until the
            // stream ends.
            process = Runtime.getRuntime().exec("top -n 1");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        } catch (Exception e) {
            // A failure is only logged, and whatever text was read before it is still returned.
            Logger.e("TemperatureUtils", "readProcessList: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (process != null) {
                // destroy ends the top process in case it is still running after the read.
                process.destroy();
            }
        }
        return out.toString();
    }
}
