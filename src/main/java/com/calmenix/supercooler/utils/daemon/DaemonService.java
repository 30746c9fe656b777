/*
 * Keeps ControlService alive from a second, sticky service: start launches it, each onStartCommand
 * checks the running services and starts ControlService when it is missing, and JobService calls
 * the same package-private check on its own schedule.
 */
package com.calmenix.supercooler.utils.daemon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calmenix.supercooler.service.ControlService;
import com.calmenix.supercooler.utils.Logger;

import java.util.List;

/**
 * Keep-alive companion of ControlService: a sticky service that the system starts again after it
 * is killed, and that then starts ControlService again when it is not running.
 */
public class DaemonService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, DaemonService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, including the restart the system makes after a kill. That restart
        // may bring a null intent, which this method never reads.
        restartControlService(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding; the service is only ever started.
        return null;
    }

    /**
     * Starts ControlService when it is not among this app's running services.
     */
    static void restartControlService(Context context) {
        if (!isControlServiceRunning(context)) {
            try {
                context.startService(new Intent(context, ControlService.class));
            } catch (IllegalStateException e) {
                // Android 8 refuses to start a service while the app is in the background.
                Logger.e("DaemonService", "restartControlService: " + e);
            }
        }
    }

    private static boolean isControlServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list, so ControlService cannot be cut off its end.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            String name = ControlService.class.getName();
            for (ActivityManager.RunningServiceInfo info : services) {
                // Class and package must both match, so a same-named class in another app is not
                // counted.
                if (name.equals(info.service.getClassName())
                        && context.getPackageName().equals(info.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
