package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the User Messaging Platform's ConsentInformation (UMP is not served by any
 * registry). The consent state is kept in the app's preferences. An update finds the user in the
 * EEA only when the debug geography says so: there consent is required until a form records it,
 * and privacy options are required; elsewhere consent is not required.
 */
public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final int UNKNOWN = 0;
    private static final int NOT_REQUIRED = 1;
    private static final int REQUIRED = 2;
    private static final int OBTAINED = 3;

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    private int status() {
        return preferences.getInt("consent_status", UNKNOWN);
    }

    private void setStatus(int status) {
        preferences.edit().putInt("consent_status", status).apply();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        boolean eea = parameters.debugSettings != null
                && parameters.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        if (!eea) {
            setStatus(NOT_REQUIRED);
        } else if (status() != OBTAINED) {
            setStatus(REQUIRED);
        }
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return status() == NOT_REQUIRED || status() == OBTAINED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        switch (status()) {
            case UNKNOWN: return PrivacyOptionsRequirementStatus.UNKNOWN;
            case NOT_REQUIRED: return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
            default: return PrivacyOptionsRequirementStatus.REQUIRED;
        }
    }

    boolean isConsentRequired() {
        return status() == REQUIRED;
    }

    void recordConsent() {
        setStatus(OBTAINED);
    }
}
