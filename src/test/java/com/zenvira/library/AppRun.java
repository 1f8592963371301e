package com.zenvira.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as the engine does (Robolectric is the device, ShadowCoreActivity the engine's
 * native side) and then plays the game's JavaScript: initApp with a params string.
 */
public final class AppRun {
    private static final String[] FEATURES = {"soundMixer", "downloader", "gpsTracker", "gameServices", "mediaSessionHelper"};

    public static ActivityController<Game> controller;

    private AppRun() {
    }

    /**
     * Launches the start activity with the given defines, then calls initApp(params) unless params
     * is null.
     */
    public static Game start(String defines, String params) {
        ShadowCoreActivity.events.clear();
        Logger.setEnabled(null, false);
        CoreActivity.mParams.clear();
        for (String feature : FEATURES) {
            setStatic(CoreActivity.class, feature, null);
        }
        // FileProvider keeps each authority's roots, and every test has new app folders.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        System.setProperty("cocos2dx.defines", defines);
        controller = Robolectric.buildActivity(Game.class).setup();
        if (params != null) {
            CoreActivity.initApp(params);
        }
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Map<String, String> params() {
        return CoreActivity.mParams;
    }

    /**
     * The features that initApp (or a bridge call) started.
     */
    public static List<String> started() {
        List<String> started = new ArrayList<>();
        for (String feature : FEATURES) {
            if (getStatic(feature) != null) {
                started.add(feature);
            }
        }
        return started;
    }

    public static Object getStatic(String name) {
        try {
            Field field = CoreActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
