package com.google.android.ump;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the User Messaging Platform's UserMessagingPlatform (UMP is not served by any
 * registry). A form is a dialog that the user closes at once, giving consent; the listener is told
 * when it is dismissed.
 */
public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Shows the consent form only while consent is required; otherwise reports dismissed at once.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (!info.isConsentRequired()) {
            listener.onConsentFormDismissed(null);
            return;
        }
        showForm(activity, info, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError(3, "Privacy options form is not required."));
            return;
        }
        showForm(activity, info, listener);
    }

    private static void showForm(Activity activity, ConsentInformation info, ConsentForm.OnConsentFormDismissedListener listener) {
        Dialog form = new Dialog(activity);
        form.setTitle("Consent");
        form.setOnDismissListener(dialog -> {
            info.recordConsent();
            listener.onConsentFormDismissed(null);
        });
        form.show();
        form.dismiss();
    }
}
