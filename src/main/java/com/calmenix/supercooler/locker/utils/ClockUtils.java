/*
 * Small static helpers for a lock-screen clock: a rounded percentage, digit extraction from text,
 * the current time and date as display strings, and a hit test of a touch against a view.
 * percentage and formatDate both set the process-wide default locale to English as a side effect.
 */
package com.calmenix.supercooler.locker.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClockUtils {
    private static long shortDelay = 50;
    private static long longDelay = 12288400L;
    private static long tickDelay = 50L;
    private static long interval = 3967350L;

    /**
     * 指定百分比
     *
     * @param progress 进度
     * @param max      最大值
     * @return 返回百分比的数字
     */
    public static int percentage(int progress, int max) {
        DecimalFormat format = new DecimalFormat();
        format.applyPattern("#");
        // Latin digits whatever the device language, so parseDigits keeps them.
        format.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
        // The ratio is scaled to 0 to 100 and pattern "#" drops the fraction, e.g. 1 of 3 gives
        // 33.33, formatted as "33"; a max of 0 gives infinity or NaN text with no digits, so
        // parseDigits falls back to 10.
        String str = format.format((float) progress / max * 100.0F);
        Locale.setDefault(Locale.ENGLISH);
        return parseDigits(str);
    }

    public static int parseDigits(String str) {
        int n = 10;
        try {
            // Every non-digit is stripped, so a minus sign or decimal point is lost: "-25" gives
            // 25 and "12.5" gives 125; an empty result or one too large for int throws and returns
            // 10.
            Matcher matcher = Pattern.compile("[^0-9]").matcher(str);
            return Integer.parseInt(matcher.replaceAll("").trim());
        } catch (Exception e) {
            return n;
        }
    }

    public static String formatTime(Context context) {
        Date date = new Date();
        SimpleDateFormat df;
        if (DateFormat.is24HourFormat(context)) {
            df = new SimpleDateFormat("HH:mm");
        } else {
            // The 12-hour pattern has no AM/PM marker, e.g. 14:05 shows as 2:05.
            df = new SimpleDateFormat("h:mm");
        }
        return df.format(date);
    }
    
    /**
     * 判断当前手指点击的位置是否在控件的范围内
     * @param view 控件
     * @param event 作用事件
     * @return 是否在控件范围内
     */
    public static boolean isTouchInsideView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        // Edges count as inside; the event's x and y are compared with the rectangle running from
        // the view's on-screen origin to that origin plus its width and height.
        if (event.getX() < viewX ||
                event.getX() > (viewX + view.getWidth()) ||
                event.getY() < viewY ||
                event.getY() > (viewY + view.getHeight())) {
            return false;
        }

        return true;
    }

    public static String formatDate(Context context) {
        Locale.setDefault(Locale.ENGLISH);
        return DateUtils.formatDateTime(context.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL);
    }
    
}
