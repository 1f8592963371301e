/*
 * Wraps Google's User Messaging Platform behind static helpers that never let SDK exceptions
 * escape. refreshConsent requests a consent info update and calls its callback after success,
 * failure or a thrown exception, so a form can be chained after it. showConsentForm reports the
 * outcome as a status code, and showPrivacyOptions only logs errors. canRequestAds falls back to
 * true and isPrivacyOptionsRequired to false when the SDK throws.
 */
package com.zenvira.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.zenvira.library.AppUtils;
import com.zenvira.library.Logger;

import java.util.Locale;

import settings.AdsPreferences;

/**
 * @noinspection unused
 */
public abstract class ConsentUtils {
    public interface ConsentFormCallback {
        /**
         * Receives 1 when a form closes without error and 2 on any error; these are the only
         * values passed here.
         */
        void onResult(int status);
    }

    public interface ConsentInfoCallback {
        void onUpdated();
    }

    /**
     * If querying throws, ads are allowed, so requests go ahead when the consent state cannot be
     * read.
     */
    public static boolean canRequestAds(Context ctx) {
        try {
            ConsentInformation info = UserMessagingPlatform.getConsentInformation(ctx);
            return info.canRequestAds();
        } catch (Exception e) {
            Logger.error("ConsentUtils", "Failed to query if ads can be requested:" + e.getMessage());
            return true;
        }
    }

    /** @noinspection deprecation*/
    private static ConsentRequestParameters buildRequestParams(Context ctx) {
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();

        try {
            AdsPreferences preferences = AdsPreferences.getInstance(ctx, AppUtils.getPreferencesName(ctx));
            if (preferences.getBoolean("service_consent_debug", false)) {
                ConsentDebugSettings debugInfo = new ConsentDebugSettings.Builder(ctx)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .build();
                builder.setConsentDebugSettings(debugInfo);
            }
            return builder.build();
        } catch (Exception e) {
            Logger.logException("ConsentUtils", "Failed to build consent request params:", e);
            return builder.build();
        }
    }

    public static boolean isPrivacyOptionsRequired(Context ctx) {
        try {
            ConsentInformation info = UserMessagingPlatform.getConsentInformation(ctx);
            // NOT_REQUIRED and UNKNOWN both give false.
            return info.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        }
        catch (Exception e) {
            Logger.error("ConsentUtils","Failed to query if privacy options is required:" + e.getMessage());
            return false;
        }
    }

    private static void onConsentInfoSuccess(ConsentInfoCallback callback) {
        Logger.info("ConsentUtils", "Consent: Consent info update completed successfully.");
        if (callback != null) {
            callback.onUpdated();
        }
    }

    /**
     * Calls onUpdated even on failure, so chained steps such as showing the form still run.
     */
    private static void onConsentInfoFailure(ConsentInfoCallback callback, FormError formError) {
        Logger.error("ConsentUtils", String.format("Consent: Failed to get consent info update: %s: %s", formError.getErrorCode(), formError.getMessage()));
        if (callback != null) {
            callback.onUpdated();
        }
    }

    /**
     * A null formError means the form closed cleanly and reports 1; a non-null one reports 2.
     */
    private static void onConsentFormDismissed(ConsentFormCallback callback, FormError formError) {
        if (formError != null) {
            Logger.error("ConsentUtils", String.format(Locale.US, "Consent: Form dismissed with error: %d: %s", formError.getErrorCode(), formError.getMessage()));
            if (callback != null) {
                callback.onResult(2);
            }
        } else {
            Logger.info("ConsentUtils", "Consent: Consent gathered successfully.");
            if (callback != null) {
                callback.onResult(1);
            }
        }
    }

    private static void onPrivacyFormError(FormError formError) {
        if (formError != null) {
            Logger.error("ConsentUtils","Consent: Error showing privacy options: " + formError.getMessage());
        }
    }

    public static void refreshConsent(Activity ctx, ConsentInfoCallback callback) {
        Logger.debug("ConsentUtils", "Consent: Requesting consent info update.");
        try {
            // The success and failure listeners both end in the same callback. A synchronous
            // exception also calls it, so the callback fires on every path.
            UserMessagingPlatform.getConsentInformation(ctx).requestConsentInfoUpdate(ctx,
                    buildRequestParams(ctx),
                    () -> onConsentInfoSuccess(callback),
                    (fe) -> onConsentInfoFailure(callback, fe));
        } catch (Exception e) {
            Logger.error("ConsentUtils","Failed to refresh consent: " + e.getMessage());
            if (callback != null) {
                callback.onUpdated();
            }
        }
    }

    public static void showConsentForm(Activity ctx, ConsentFormCallback callback) {
        try {
            // When consent is not required, UMP shows nothing and calls the listener with a null
            // error, which reports 1.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(ctx,
                    (fe) -> onConsentFormDismissed(callback, fe));

        } catch (Exception e) {
            Logger.error("ConsentUtils","Failed to show consent dialog: " + e.getMessage());
            if (callback != null) {
                callback.onResult(2);
            }
        }
    }

    public static void showPrivacyOptions(Activity ctx) {
        try {
            // Errors are only logged; callers get no result.
            UserMessagingPlatform.showPrivacyOptionsForm(ctx,
                    (fe) -> onPrivacyFormError(fe));

        } catch (Exception e) {
            Logger.error("ConsentUtils","Failed to show privacy options:" + e.getMessage());
        }
    }
}
