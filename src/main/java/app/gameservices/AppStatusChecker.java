package app.gameservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.zenvira.library.Logger;

/**
 * Asks the licence server whether this install is licensed. The last answer is kept as the
 * status; 561 means not licensed.
 */
public class AppStatusChecker {

    public interface StatusCallback {
        public void onStatus(int status);
    }

    private static String publicKey;
    private static byte[] salt;
    private static AppStatusChecker instance;

    private final Context context;
    private boolean enabled = false;
    private boolean debugMode = false;
    /**
     * 0 until the server has answered.
     */
    private int status = 0;

    private AppStatusChecker(Context context) {
        this.context = context;
    }

    /**
     * The key is the app's base64 licensing public key; the salt seeds the obfuscation of the
     * cached answer.
     */
    public static void configure(String key, byte[] saltBytes) {
        publicKey = key;
        salt = saltBytes;
    }

    public static synchronized AppStatusChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AppStatusChecker(context.getApplicationContext());
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Does nothing while disabled. Otherwise every answer, allowed, refused or an error code,
     * becomes the status and reaches the callback.
     */
    public void checkStatus(final StatusCallback callback) {
        if (!enabled) {
            return;
        }

        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        LicenseChecker checker = new LicenseChecker(context,
                new ServerManagedPolicy(context, new AESObfuscator(salt, context.getPackageName(), deviceId)), publicKey);
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                onStatus(reason, callback);
            }

            @Override
            public void dontAllow(int reason) {
                onStatus(reason, callback);
            }

            @Override
            public void applicationError(int errorCode) {
                onStatus(errorCode, callback);
            }
        });
    }

    private void onStatus(int code, StatusCallback callback) {
        if (debugMode) {
            Logger.debug("AppStatusChecker", "Licence status: " + code);
        }
        status = code;
        callback.onStatus(code);
    }

    /**
     * Opens the app's page in the store.
     */
    public void openStoreListing(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
