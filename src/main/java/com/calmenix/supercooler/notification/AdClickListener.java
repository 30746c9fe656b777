/*
 * Callback that receives the list position of a tapped ad row.
 */
package com.calmenix.supercooler.notification;

public interface AdClickListener {
    void onAdClick(int position);
}
