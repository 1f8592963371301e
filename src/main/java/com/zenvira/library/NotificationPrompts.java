/*
 * Works out whether the app can post notifications and, when it cannot, asks for the permission
 * once. promptNotificationsOnce takes a status code from getNotificationStatus and checks a flag
 * in AdsPreferences. It then hands the request to PermissionUtils, and records the flag only when
 * a request actually started.
 */
package com.zenvira.library;

import settings.AdsPreferences;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.util.List;

public abstract class NotificationPrompts {
    public static void promptNotificationsOnce(Context context) {
        // Any status below 1 is a candidate for prompting: no context, permission missing, a muted
        // channel, or notifications switched off.
        if (getNotificationStatus(context) < 1) {
            AdsPreferences prefs = AdsPreferences.getInstance(context);
            boolean notificationPrompted = prefs.getBoolean("app_launch_notification_prompted", false);
            // The flag is set only when requestNotificationPermission returns true, so a call from
            // a non-Activity context leaves it unset and a later call can still prompt.
            if (!notificationPrompted && PermissionUtils.requestNotificationPermission(context, null)) {
                prefs.putBoolean("app_launch_notification_prompted", true);
            }
        }
    }

    /**
     * Returns 1 when notifications are enabled and -2 when API 33+ lacks POST_NOTIFICATIONS.
     * Returns -1 when the first channel's importance is NONE or notifications are off, and 0 for a
     * null context.
     */
    public static int getNotificationStatus(Context context) {
        int result = 0;
        if (context == null) {
            return result;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionUtils.isPermissionGranted(context, "android.permission.POST_NOTIFICATIONS")) {
                return -2;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                    if (notificationManager != null) {
                        List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                        NotificationChannel defaultChannel = null;
                        // Only the first channel returned is checked; with no channels the check
                        // falls through to the app-wide setting below.
                        if (channels.size() > 0) {
                            defaultChannel = channels.get(0);
                        }

                        if (defaultChannel != null) {
                            int importance = defaultChannel.getImportance();
                            if (importance == NotificationManager.IMPORTANCE_NONE) {
                                return -1;
                            }
                        }
                    }
                }

                NotificationManagerCompat systemNotificationManager = NotificationManagerCompat.from(context);
                return systemNotificationManager.areNotificationsEnabled() ? 1 : -1;
            }
        }
    }
}
