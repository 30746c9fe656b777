/*
 * Walks a fixed list of sysfs sensor paths in order, scales each raw number to degrees and returns
 * the first that lands in range. readFile turns any read or parse failure into -1, so that path is
 * skipped.
 */
package com.calmenix.supercooler.utils.temperature;

import android.content.Context;

import com.calmenix.supercooler.utils.SharedPrefs;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads the CPU temperature from the first thermal sensor file that gives a plausible value.
 */
public class TemperatureReader {
    /**
     * Order sets priority: a later path is read only when every earlier one failed or gave an
     * out-of-range value.
     */
    private static final String[] SENSOR_FILES = {
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/class/thermal/thermal_zone1/temp",
            "/sys/class/hwmon/hwmon0/device/temp1_input",
            "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
    };
    private final Context context;

    public TemperatureReader(Context context) {
        // Keeps the application context, so a reader held for a long time does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Degrees Celsius. When no file can be read, stores "temperature_exception" = true (callers
     * then use the battery temperature alone) and gives 0.
     */
    public double readTemperature() {
        for (String path : SENSOR_FILES) {
            double value = readFile(path);
            // Sensors report millidegrees or tenths of a degree on some devices.
            if (value >= 1000) {
                value = value / 1000;
            } else if (value >= 200) {
                value = value / 10;
            }
            // The -1 from a failed read and any scaled value of 150 or more fail this check, so
            // the loop moves on to the next path.
            if (value > 0 && value < 150) {
                return value;
            }
        }
        SharedPrefs.getInstance(context).putBoolean("temperature_exception", true);
        return 0;
    }

    private static double readFile(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            // An empty file gives a null line, and the NullPointerException from trim is caught
            // below like a parse error.
            return Double.parseDouble(reader.readLine().trim());
        } catch (Exception e) {
            return -1;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
