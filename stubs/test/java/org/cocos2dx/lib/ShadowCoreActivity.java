package org.cocos2dx.lib;

import com.zenvira.library.CoreActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cocos2d-x engine's native side of CoreActivity (the JNI library that is not
 * built here). The defines and the safe area come from the system properties cocos2dx.defines
 * and cocos2dx.safeArea; what the Java side sends to the game is recorded in order in events.
 */
@Implements(CoreActivity.class)
public class ShadowCoreActivity extends ShadowActivity {
    public static final List<String> events = new ArrayList<>();

    @Implementation
    protected static String getDefines() {
        return System.getProperty("cocos2dx.defines", "");
    }

    @Implementation
    protected static String getSafeArea() {
        return System.getProperty("cocos2dx.safeArea");
    }

    @Implementation
    protected static void dispatchPushNotification(String token) {
        events.add("dispatchPushNotification:" + token);
    }

    @Implementation
    protected static void dispatchCustomEvent(String action) {
        events.add("dispatchCustomEvent:" + action);
    }

    @Implementation
    protected static void handleRemoteStopEvent() {
        events.add("handleRemoteStopEvent");
    }

    @Implementation
    protected static void handleRemotePrevEvent() {
        events.add("handleRemotePrevEvent");
    }

    @Implementation
    protected static void handleRemoteNextEvent() {
        events.add("handleRemoteNextEvent");
    }

    @Implementation
    protected static void handleRemotePlayEvent() {
        events.add("handleRemotePlayEvent");
    }

    @Implementation
    protected static void handleRemotePauseEvent() {
        events.add("handleRemotePauseEvent");
    }

    @Implementation
    protected static void handleRemoteToggleEvent() {
        events.add("handleRemoteToggleEvent");
    }
}
