package app.gameservices;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenvira.library.Logger;

/**
 * The app's Firebase Remote Config container. open fetches and activates the values; until a
 * fetch succeeds, getString answers the caller's default.
 */
public class FirebaseConfig {

    public interface OpenCallback {
        public void onOpened(boolean success);
    }

    private static FirebaseConfig instance;

    private final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    private boolean debugMode = false;

    public static synchronized FirebaseConfig getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseConfig();
        }
        return instance;
    }

    /**
     * In debug mode a failed fetch logs its reason.
     */
    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * The callback runs once the fetch completes, successful or not.
     */
    public void open(final OpenCallback callback) {
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (debugMode && !task.isSuccessful()) {
                Logger.debug("FirebaseConfig", "Remote Config fetch failed: " + task.getException());
            }
            callback.onOpened(task.isSuccessful());
        });
    }

    /**
     * An empty value counts as not set.
     */
    public String getString(String key, String defaultValue) {
        String value = remoteConfig.getString(key);
        return value.length() > 0 ? value : defaultValue;
    }
}
