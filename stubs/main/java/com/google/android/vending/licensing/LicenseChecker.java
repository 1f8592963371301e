package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play Licensing library's LicenseChecker and the licence server behind it (not
 * served by any registry): the server refuses every check, so the answer is always
 * dontAllow(Policy.NOT_LICENSED).
 */
public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
