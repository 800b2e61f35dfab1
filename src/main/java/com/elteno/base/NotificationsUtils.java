/*
 * Tells whether this app may post notifications, and builds the intent for the settings screen
 * where the user can change that.
 */
package com.elteno.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens this app's notification settings; below API 26, its details page in Settings.
     */
    public static Intent getNotificationIntent(Context context) {
        String packageName = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // On API 26 and up, the per-app notification screen takes the package as an extra
            // rather than as a package: URI.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
            return intent;
        }
        // Older systems have no per-app notification screen, so the app details page is opened
        // instead, addressed by a package: URI.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
    }
}
