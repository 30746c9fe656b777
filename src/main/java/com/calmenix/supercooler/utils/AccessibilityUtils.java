/*
 * Reads the colon-separated setting of enabled accessibility services, turns each entry into a
 * ComponentName, and compares it with the one built for SettingAbService in this app's package.
 * Comparing ComponentNames instead of strings matches both the full and the shortened class form.
 */
package com.calmenix.supercooler.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.calmenix.supercooler.service.SettingAbService;

public class AccessibilityUtils {

    /**
     * True when SettingAbService is in the system's list of enabled accessibility services, which
     * names each service as "package/class" (the class may be shortened to ".class").
     */
    public static boolean isServiceEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        // Built from this app's package, so a class of the same name in another package does not
        // match.
        ComponentName service = new ComponentName(context, SettingAbService.class);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        while (splitter.hasNext()) {
            // unflattenFromString puts the package in front of a class that starts with a dot, and
            // returns null for an entry without a slash; that null never equals the service.
            ComponentName name = ComponentName.unflattenFromString(splitter.next());
            if (service.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
