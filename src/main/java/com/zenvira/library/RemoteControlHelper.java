/*
 * Registers and unregisters a remote-control client with AudioManager through reflection, so the
 * code still loads where those methods or the client class are absent. The static block resolves
 * both methods once, when the class loads. The public calls do nothing unless both lookups
 * succeeded.
 */
package com.zenvira.library;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class RemoteControlHelper {
    private static boolean available;
    private static Method registerMethod;
    private static Method unregisterMethod;

    static {
        available = false;
        registerMethod = null;
        unregisterMethod = null;

        try {
            Class<?> wrapperClass = RemoteControlClientWrapper.getClientClass(RemoteControlHelper.class.getClassLoader());
            registerMethod = AudioManager.class.getMethod("registerRemoteControlClient", wrapperClass);
            unregisterMethod = AudioManager.class.getMethod("unregisterRemoteControlClient", wrapperClass);
            // Set only after both methods resolve, so a partial lookup leaves the helper disabled.
            available = true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | SecurityException e) {
            // Not available, ignore
        }
    }

    public static void registerRemoteControl(AudioManager manager, RemoteControlClientWrapper client) {
        if (!available)
            return;
        try {
            // Failures from the reflective call, including exceptions thrown inside the invoked
            // method, are logged rather than propagated.
            registerMethod.invoke(manager, client.getClient());
        } catch (Exception e) {
            Log.e("RemoteControlHelper", e.getMessage(), e);
        }
    }

    public static void unregisterRemoteControl(AudioManager manager, RemoteControlClientWrapper client) {
        if (!available)
            return;
        try {
            unregisterMethod.invoke(manager, client.getClient());
        } catch (Exception e) {
            Log.e("RemoteControlHelper", e.getMessage(), e);
        }
    }
}
