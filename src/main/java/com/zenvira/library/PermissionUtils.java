/*
 * Checks runtime permissions and starts permission requests, optionally behind an explanatory
 * dialog. Each request method first rules out a missing Activity or a permission already held. It
 * then either shows a non-cancelable AlertDialog whose positive button issues the request, or
 * calls ActivityCompat.requestPermissions directly. Results arrive in the Activity's permission
 * callback under the given request code, which is 6 for notifications.
 */
package com.zenvira.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionUtils {
    public static boolean hasNotificationPermission(Context context) {
        if (context == null) {
            return false;
        } else {
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so lower
            // levels report true.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? isPermissionGranted(context, "android.permission.POST_NOTIFICATIONS") : true;
        }
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // Compares against 0, the value of PackageManager.PERMISSION_GRANTED; a null context or a
        // null permission counts as not granted.
        return context != null && permission != null ? ContextCompat.checkSelfPermission(context, permission) == 0 : false;
    }

    /**
     * Click target for the rationale dialog's positive button; the dialog and which arguments only
     * match the listener shape and are not read.
     */
    private static void requestNotificationPermissionFromDialog(Activity activity, String[] permissions, DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, permissions, 6);
    }

    private static void requestPermissionFromDialog(String permission, Activity activity, int requestCode, DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Returns true only when a dialog or a system request was started, which callers use to
     * remember that the user was prompted. Returns false for a non-Activity context or a
     * permission already held.
     */
    public static boolean requestNotificationPermission(Context context, String rationaleMessage) {
        if (!(context instanceof Activity)) {
            return false;
        } else if (hasNotificationPermission(context)) {
            return false;
        } else {
            Activity activity = (Activity)context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String[] permissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
                // The dialog appears only when the system suggests a rationale and a non-empty
                // message is given; otherwise the system prompt is requested straight away.
                if (activity.shouldShowRequestPermissionRationale(permissions[0]) && rationaleMessage != null && rationaleMessage.length() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(ButtonText.permissionTitle));
                    builder.setMessage(rationaleMessage);
                    // The negative button has no listener, so declining just closes the dialog
                    // without requesting anything.
                    builder.setNegativeButton(ButtonText.negativeButton, null);
                    builder.setPositiveButton(ButtonText.positiveButton, (dialog, which) -> requestNotificationPermissionFromDialog(activity, permissions, dialog, which));
                    // Non-cancelable, so the user has to choose one of the two buttons.
                    builder.setCancelable(false);
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions(activity, permissions, 6);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean requestPermission(Activity activity, String permission, int requestCode, int titleResource, int messageResource) {
        if (activity == null) {
            return false;
        } else {
            // A resource id of 0 becomes an empty string. An empty message then skips the
            // rationale dialog: messageResource 0 goes straight to the system request.
            String title = titleResource != 0 ? activity.getString(titleResource) : "";
            String message = messageResource != 0 ? activity.getString(messageResource) : "";
            return requestPermissionWithRationale(activity, permission, requestCode, title, message);
        }
    }

    public static boolean requestPermissionWithRationale(Activity activity, String permission, int requestCode, String title, String message) {
        if (activity == null) {
            return false;
        } else if (permission != null && permission.length() > 0 && !isPermissionGranted(activity, permission)) {
            Logger.debug("PermissionUtils", "Requesting permission: " + permission);
            boolean hasMessage = message != null && message.length() > 0;
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && hasMessage) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNegativeButton(ButtonText.negativeButton, null);
                builder.setPositiveButton(ButtonText.positiveButton, (dialog, which) -> requestPermissionFromDialog(permission, activity, requestCode, dialog, which));
                builder.setCancelable(false);
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }

            return true;
        } else {
            return false;
        }
    }
}
