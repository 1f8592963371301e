/*
 * Initializes the Google Mobile Ads SDK behind a consent check, guarded by a static initialized
 * flag, and reports completion through a Callback. initialize calls back at once when no ad unit
 * id is given or the flag is already set. Otherwise it refreshes consent, and checkConsent either
 * goes straight to postInitialize or shows the consent form first. initSdk starts the sdk, sets
 * test devices and mutes app audio, then posts markInitialized to the main looper, which sets the
 * flag and invokes the callback. The sdk version and the ad inspector are also exposed.
 */
package app.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.zenvira.ads.ConsentUtils;
import com.zenvira.library.AppUtils;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Logger;
import settings.AdsPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This is a helper class for initializing the AdMob sdk.
 */
public abstract class AdmobUtils {

    /**
     * Called when initialize is done, including on its two early returns, where it runs
     * synchronously on the caller's thread.
     */
    public interface Callback {

        void onComplete();

    }

    /**
     * Indicates that the sdk has been initialized
     */
    private static boolean initialized;

    public static String getSdkVersion() {
        try {
            return MobileAds.getVersion().toString();
        } catch (Exception ex) {
            Logger.error("AdmobUtils", "Failed to read MobileAds version: " + ex.getMessage());
            // If reading the sdk version throws, the Play services version code is returned as a
            // string instead.
            return String.valueOf(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        }
    }

    public static void initialize(Context context, String adUnitId, Callback callback) {
        if (adUnitId == null || adUnitId.length() == 0) {
            Logger.error("AdmobUtils", "Init AdMob: Failed to init Admob. Please provide an ad unit id.");

            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        // If already initialized then we are done.
        if (isInitialized()) {
            Logger.info("AdmobUtils", "Init AdMob: AdMob is already initialized.");

            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        Logger.info("AdmobUtils", "Init AdMob: Initializing AdMob with adUnit: " + adUnitId + " version: " + getSdkVersion());

        // The consent calls take an Activity, so a non-Activity context is replaced by the one
        // from CoreActivity; the original context still goes to the sdk.
        Activity activity = context instanceof Activity ? (Activity) context : CoreActivity.getActivityContext();
        ConsentUtils.refreshConsent(activity, () -> {
            checkConsent(context, activity, callback);
        });
    }

    private static void postInitialize(final Context context, final Callback callback) {
        // new Handler() binds to the calling thread's looper, so initSdk runs on that thread after
        // the current message; a thread without a looper throws here.
        Handler handler = new Handler();
        handler.post(() -> initSdk(context, callback));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static void onConsentResult(AdsPreferences prefs, Context context, Callback callback, int consentResult) {
        Logger.info("AdmobUtils", "Consent: Consent dialog dismissed with result: " + consentResult + "... initializing sdk");

        // Any result other than 2 records that the form was shown. With 2 the flag stays unset, so
        // checkConsent asks again on a later run. The sdk is initialized in either case.
        if (consentResult != 2) {
            prefs.putBoolean("ads_admob_consent_shown", true);
        }
        postInitialize(context, callback);
    }

    private static void checkConsent(Context context, Activity activity, Callback callback) {
        AdsPreferences prefs = AdsPreferences.getInstance(context);
        boolean showed = prefs.getBoolean("ads_admob_consent_shown", false);
        boolean allowed = ConsentUtils.canRequestAds(context);

        Logger.info("AdmobUtils", String.format(Locale.US, "Consent: Checking if consent should be shown using flags: (shown: %b ads: %b)", showed, allowed));

        // The form is skipped only when it was shown before and ConsentUtils reports that ads may
        // be requested.
        if (showed && allowed) {
            Logger.debug("AdmobUtils", "Consent: Dialog isn't needed so initializing sdk");
            postInitialize(context, callback);
            return;
        }

        Logger.debug("AdmobUtils", "Consent: Dialog should be shown if required.");
        ConsentUtils.showConsentForm(activity, consentResult -> onConsentResult(prefs, context, callback, consentResult));
    }

    private static void markInitialized(Callback callback) {
        initialized = true;

        Logger.info("AdmobUtils", "Init AdMob: AdMob initialization completed.");

        if (callback != null) {
            callback.onComplete();
        }
    }

    private static void initSdk(Context context, Callback callback) {
        // Runs on the thread that called postInitialize. markInitialized is then posted to the
        // main looper, so the flag is set and the callback runs on the main thread.
        MobileAds.initialize(context);

        List<String> testIds = new ArrayList<>();
        testIds.add("305BD5B401527BD47E0219BC9AC52C25");
        testIds.add("E77EA661E8B21DCDBE70B86B1DD24408");

        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(testIds)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        MobileAds.setAppVolume(0.0f);
        MobileAds.setAppMuted(true);

        new Handler(Looper.getMainLooper()).post(() -> {
            markInitialized(callback);
        });
    }

    private static void showInspectorError(Context context, AdInspectorError error) {
        if (error != null) {
            AppUtils.showAlert(context, error.getMessage());
        }
    }

    public static void openAdInspector(Context context) {
        try {
            // Errors reported by the inspector appear as an alert and a null error shows nothing.
            // Exceptions thrown while opening are only logged.
            MobileAds.openAdInspector(context, e -> showInspectorError(context, e));
        } catch (Exception ex) {
            Logger.error("AdmobUtils", "Failed to show AdMob debugger: " + ex.getMessage());
        }
    }
}
