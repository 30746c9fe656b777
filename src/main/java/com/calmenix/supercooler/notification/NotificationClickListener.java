/*
 * Callback that receives the list position of a tapped notification row.
 */
package com.calmenix.supercooler.notification;

public interface NotificationClickListener {
    void onItemClick(int position);
}
