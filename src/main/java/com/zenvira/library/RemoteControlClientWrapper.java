package com.zenvira.library;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * Holds a RemoteControlClient for RemoteControlHelper, which reaches the AudioManager calls by
 * reflection where the platform has them.
 */
public class RemoteControlClientWrapper {
    private final RemoteControlClient client;

    public RemoteControlClientWrapper(PendingIntent mediaButtonIntent) {
        client = new RemoteControlClient(mediaButtonIntent);
    }

    public static Class<?> getClientClass(ClassLoader loader) throws ClassNotFoundException {
        return loader.loadClass("android.media.RemoteControlClient");
    }

    public Object getClient() {
        return client;
    }
}
