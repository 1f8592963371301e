/*
 * Each method checks one shared flag and, when it is set, forwards to the android.util.Log call of
 * the same level.
 */
package com.zenvira.library;

import android.content.Context;
import android.util.Log;

/**
 * Logging for the app, through android.util.Log. Nothing is logged until setEnabled turns it on
 * (the "log" define).
 */
public abstract class Logger {
    /**
     * Static, so one setEnabled call switches logging for every caller in the process; while
     * false, every method returns without logging.
     */
    private static boolean enabled = false;

    public static void setEnabled(Context context, boolean on) {
        enabled = on;
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void warning(String tag, String msg) {
        if (enabled) Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (enabled) Log.v(tag, msg);
    }

    /**
     * Logs at error level together with the throwable's stack trace.
     */
    public static void logException(String tag, String msg, Throwable e) {
        if (enabled) Log.e(tag, msg, e);
    }
}
