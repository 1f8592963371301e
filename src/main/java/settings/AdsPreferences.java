/*
 * Wraps one private SharedPreferences file to read and write boolean flags. Each getInstance call
 * opens the file by name and returns a new wrapper over it. The one-argument form uses the name
 * AppUtils gives for the context.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvira.library.AppUtils;

/**
 * The app's flags kept in SharedPreferences.
 */
public class AdsPreferences {
    private final SharedPreferences preferences;

    private AdsPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static AdsPreferences getInstance(Context context) {
        return getInstance(context, AppUtils.getPreferencesName(context));
    }

    public static AdsPreferences getInstance(Context context, String name) {
        return new AdsPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply saves on a background thread, but a later getBoolean on the same file already sees
        // the new value.
        preferences.edit().putBoolean(key, value).apply();
    }
}
