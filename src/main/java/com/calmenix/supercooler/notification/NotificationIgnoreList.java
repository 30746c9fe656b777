/*
 * Keeps the set of package names whose notifications the monitor service leaves alone, as a single
 * shared instance. The set is stored in shared preferences under notification_ignore_set_key. The
 * first getInstance call loads the stored set, falling back to the R.array.white_list entries when
 * nothing is stored yet. addIgnoredPackage and removeIgnoredPackage change the set in memory and
 * write the whole set back at once.
 */
package com.calmenix.supercooler.notification;

import android.content.Context;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.utils.SharedPrefs;

import java.util.HashSet;
import java.util.Set;

public class NotificationIgnoreList {

    private static NotificationIgnoreList instance;

    private NotificationIgnoreList(Context context) {
        // The resource array becomes the default set, used only when the preference key holds
        // nothing.
        String[] names = context.getResources().getStringArray(R.array.white_list);
        HashSet<String> set = new HashSet<String>();
        for (int i=0;i <names.length;i++) {
            set.add(names[i]);
        }
        ignoredPackages = SharedPrefs.getInstance(context).getStringSet(
                "notification_ignore_set_key",
                set);
    }

    public static NotificationIgnoreList getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationIgnoreList.class) {
                instance = new NotificationIgnoreList(context);
            }
        }
        return instance;
    }

    /**
     * Static; it holds this empty set only until the constructor assigns the loaded one.
     */
    private static Set<String> ignoredPackages = new HashSet<String>();

    public Set<String> getIgnoredPackages() {
        return ignoredPackages;
    }

    public void addIgnoredPackage(Context context, String pkg) {
        ignoredPackages.add(pkg);
        SharedPrefs.getInstance(context).putStringSet("notification_ignore_set_key",
                ignoredPackages);
    }

    public void removeIgnoredPackage(Context context, String pkg) {
        ignoredPackages.remove(pkg);
        SharedPrefs.getInstance(context).putStringSet("notification_ignore_set_key",
                ignoredPackages);
    }
}
