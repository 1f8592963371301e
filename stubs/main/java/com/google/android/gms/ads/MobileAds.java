package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served by any registry): the
 * SDK's settings. The ad inspector opens as an activity once the SDK is initialized.
 */
public class MobileAds {
    private static boolean initialized;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static float appVolume = 1.0f;
    private static boolean appMuted;

    public static VersionInfo getVersion() {
        return new VersionInfo(23, 6, 0);
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        if (!initialized) {
            listener.onAdInspectorClosed(new AdInspectorError(0, "The Mobile Ads SDK is not initialized."));
            return;
        }
        context.startActivity(new Intent().setClassName(context, "com.google.android.gms.ads.AdActivity"));
        listener.onAdInspectorClosed(null);
    }
}
