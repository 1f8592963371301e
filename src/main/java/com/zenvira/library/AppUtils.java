/*
 * Static helpers that read app and device facts (decoded strings, display metrics, app label, a
 * device identifier, the default preferences file name) and show alerts and toasts. Most of them
 * catch any exception, log it under the "Utils" tag and return a fallback (the input string, null,
 * an empty string, 1.0f or a random UUID) instead of throwing. getDensity builds on
 * getDisplayMetrics, getAppNameNoSpaces on getAppName, and showAlert on showAlertWithTitle. No
 * state is kept between calls.
 */
package com.zenvira.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.UUID;

public abstract class AppUtils {

    /**
     * Decodes percent-escapes and turns '+' into a space as UTF-8, e.g. "a%20b+c" gives "a b c";
     * if decoding throws (for instance on "%zz"), the error is logged and the input comes back
     * unchanged.
     */
    public static String urlDecode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            Logger.error("Utils", "Failed to decode: " + str + ": " + e.getMessage());
            return str;
        }
    }

    /**
     * Fills metrics from the activity window's default display; any exception, such as a null
     * activity, is logged and gives null.
     */
    public static DisplayMetrics getActivityMetrics(Activity activity) {
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            display.getMetrics(displaymetrics);
            return displaymetrics;
        } catch (Exception e) {
            Logger.error("Utils", "Failed to lookup activity display metrics: " + e.getMessage());
        }
        return null;
    }

    /**
     * Resolves the label through its string resource id, so a null context or any lookup failure
     * yields "" rather than an exception.
     */
    public static String getAppName(Context context) {
        try {
            if (context == null) throw new Exception("Context is null");

            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // Flags 0 ask only for basic package info, which is enough because only
            // applicationInfo is read.
            int flags = 0;
            PackageInfo info = pm.getPackageInfo(packageName, flags);

            int resourceId = info.applicationInfo.labelRes;
            return context.getString(resourceId);
        } catch (Exception e) {
            Logger.error("Utils", "Failed to get app name: " + e.getMessage());
            return "";
        }
    }

    /**
     * Null metrics fall back to 1.0f, so a dp value multiplied by the result stays unscaled
     * instead of failing.
     */
    public static float getDensity(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        if (metrics != null) {
            return metrics.density;
        }
        return 1.0f;
    }

    /**
     * Tries ANDROID_ID, then Build.SERIAL, skipping null or empty values. If both fail or an
     * exception is thrown (e.g. a null context), a fresh uppercase random UUID is returned, which
     * differs on every call.
     */
    public static String getDeviceId(Context context) {
        try {
            String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (aid != null && aid.length() > 0) return aid;

            String ser = Build.SERIAL;
            if (ser != null && ser.length() > 0) return ser;

        } catch (Exception e) {
            Logger.error("Utils", "Error fetching device id: " + e.getMessage());
        }

        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * The name of the app's default SharedPreferences file.
     */
    public static String getPreferencesName(Context context) {
        // For package "com.example.app" this gives "com.example.app_preferences"; a null context
        // throws because nothing is caught here.
        return context.getPackageName() + "_preferences";
    }

    public static String getAppNameNoSpaces(Context context) {
        String appName = getAppName(context);
        // Only space characters are removed, e.g. "My App" becomes "MyApp"; tabs and other
        // whitespace stay.
        return appName.replace(" ", "");
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return metrics;
        } catch (Exception e) {
            Logger.error("Utils", "Failed to lookup resource display metrics: " + e.getMessage());
        }
        return null;
    }

    public static void showAlert(Context context, String message) {
        // Shows the message with an empty title.
        showAlertWithTitle(context, "", message);
    }

    public static void showAlertWithTitle(Context context, String title, String message) {
        // Nulls are replaced first so that both the dialog and the log lines below get text.
        if (title == null) title = "";
        if (message == null) message = "";

        try {
            if (context == null) {
                Logger.error("Utils", "Failed to display alert for error with Title: " + title + " Message: " + message + " Reason: null context.");
                return;
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(title);
            alert.setMessage(message);
            // The single button has no listener, so tapping it only dismisses the dialog.
            alert.setPositiveButton(ButtonText.ok, null);
            AlertDialog dialog = alert.create();
            dialog.show();
        } catch (Exception e) {
            // Failures while building or showing the dialog are logged rather than propagated to
            // the caller.
            Logger.error("Utils", "Failed to display alert for error with Title: " + title + " Message: " + message + " Reason: " + e.getMessage());
        }
    }

    public static void showLongToast(Context context, String message) {
        // A null context is ignored silently, unlike in showAlertWithTitle, which logs it.
        if (context == null) return;

        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            Logger.error("Utils", "Failed to show toast: " + e.getMessage());
        }
    }

    public static void showShortToast(Context context, String message) {
        // Same as showLongToast but with the short display duration.
        if (context == null) return;

        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Logger.error("Utils", "Failed to show toast: " + e.getMessage());
        }
    }

}
