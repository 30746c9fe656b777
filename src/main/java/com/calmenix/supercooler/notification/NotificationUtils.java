/*
 * Builds the set of installed apps that own a launcher activity and are not flagged as system
 * apps. It queries the PackageManager for ACTION_MAIN with CATEGORY_LAUNCHER and makes one
 * NotificationAppItem for each matching activity, keeping only the non-system ones.
 */
package com.calmenix.supercooler.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.HashSet;
import java.util.List;

public class NotificationUtils {
    public static HashSet<NotificationAppItem> getLaunchableApps(Context context) {
        HashSet<NotificationAppItem> appsMap = new HashSet<>();
        final PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The result has one ResolveInfo for each launcher activity, so a package can appear more
        // than once.
        final List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo resolveInfo : pkgAppsList) {
            try {
                NotificationAppItem appItem = new NotificationAppItem();
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        resolveInfo.activityInfo.packageName, PackageManager.GET_META_DATA);
                // The name is the activity's label, which can differ from the application's label.
                appItem.appName = activityInfo.loadLabel(context.getPackageManager()).toString();
                appItem.packageName = resolveInfo.activityInfo.packageName;
                // Here, systemApp marks apps with FLAG_SYSTEM set. It is used only by the filter
                // below.
                appItem.systemApp = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
                // Only non-system apps are listed
                if (!appItem.systemApp) {
                    appsMap.add(appItem);
                }
            }
            catch (final PackageManager.NameNotFoundException e) {
                // A package the lookup cannot find is skipped, and only a debug line is logged.
                Log.d("NotificationUtils", "getAllAppsMap: ");
            }
        }
        return appsMap;
    }
}
