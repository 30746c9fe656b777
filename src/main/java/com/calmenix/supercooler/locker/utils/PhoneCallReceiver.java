/*
 * Tracks phone call state in the static inCall flag, which SystemEventMonitor reads when the
 * screen turns off.
 */
package com.calmenix.supercooler.locker.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * 记录手机是否处于来电或通话状态
 */
public class PhoneCallReceiver extends BroadcastReceiver {
    public static boolean inCall = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Ringing or off-hook sets the flag and idle clears it; a null or other state leaves it
        // unchanged.
        if(!inCall && TelephonyManager.EXTRA_STATE_RINGING.equals(state)){
            //来电
            inCall = true;
        }else if(!inCall && TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)){
            //接听
            inCall = true;
        }else if(inCall && TelephonyManager.EXTRA_STATE_IDLE.equals(state)){
            //挂机
            inCall = false;
        }
    }
}
