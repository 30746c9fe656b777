/*
 * Holds one captured notification in the StatusBarNotification field, next to two further fields
 * that start null.
 */
package com.calmenix.supercooler.notification;

import android.service.notification.StatusBarNotification;

import com.facebook.ads.NativeAd;

public class NotificationEntry {

    public NativeAd nativeAd = null;
    public com.duapps.ad.f duAd = null;
    public StatusBarNotification notification;
}
