/*
 * Callback that receives the list position whose close button was tapped.
 */
package com.calmenix.supercooler.notification;

public interface NotificationCloseListener {
    void onCloseClick(int position);
}
