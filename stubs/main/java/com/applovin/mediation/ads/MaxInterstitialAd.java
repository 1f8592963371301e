package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for AppLovin MAX's MaxInterstitialAd (AppLovin's SDK is not served by any registry). A
 * load answers on the main thread: an ad from AppLovin's network for a valid ad unit id (16 hex
 * digits), else a MaxError. Showing a ready ad reports it displayed, and hidden after; the ad is
 * used up.
 */
public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || !adUnitId.matches("[0-9a-f]{16}")) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-5001, "Invalid ad unit id: " + adUnitId));
            } else {
                ad = new MaxAd("AppLovin");
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(Activity activity) {
        MaxAd shown = ad;
        ad = null;
        if (shown == null) {
            listener.onAdDisplayFailed(null, new MaxError(-24, "Ad is not ready"));
            return;
        }
        listener.onAdDisplayed(shown);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdHidden(shown));
    }
}
