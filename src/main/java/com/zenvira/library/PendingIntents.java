package com.zenvira.library;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class PendingIntents {
    public PendingIntents() {
    }

    /**
     * This overload always requests the non-mutable variant.
     */
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return getActivityPendingIntent(context, requestCode, intent, flags, false);
    }

    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags, boolean mutable) {
        return PendingIntent.getActivity(context, requestCode, intent, applyMutabilityFlag(flags, mutable));
    }

    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return getBroadcastPendingIntent(context, requestCode, intent, flags, false);
    }

    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags, boolean mutable) {
        return PendingIntent.getBroadcast(context, requestCode, intent, applyMutabilityFlag(flags, mutable));
    }

    /**
     * On API 31 and up, a mutable request ORs in one bit. Otherwise, from API 23, an immutable
     * request ORs in a different bit. Below 23, and for a mutable request below 31, the flags pass
     * through unchanged.
     */
    private static int applyMutabilityFlag(int flags, boolean mutable) {
        if (mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return flags | PendingIntent.FLAG_MUTABLE;
        } else {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mutable ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
        }
    }
}
