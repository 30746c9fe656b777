/*
 * Plain data for one app row: label, package, and two flags.
 */
package com.calmenix.supercooler.notification;

public class NotificationAppItem {
    public String appName = null;
    public String packageName = null;
    public boolean systemApp = false;
    public boolean ignored = false;
}
