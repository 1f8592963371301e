package com.google.android.vending.licensing;

/**
 * Stand-in for the Play Licensing library's LicenseCheckerCallback (not served by any registry).
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
