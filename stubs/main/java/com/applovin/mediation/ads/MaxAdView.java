package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for AppLovin MAX's MaxAdView (AppLovin's SDK is not served by any registry): a banner
 * view. A load answers on the main thread: an ad from AppLovin's network for a valid ad unit id
 * (16 hex digits), else a MaxError. It never refreshes, so auto refresh has nothing to start or
 * stop.
 */
public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (adUnitId == null || !adUnitId.matches("[0-9a-f]{16}")) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-5001, "Invalid ad unit id: " + adUnitId));
            } else {
                listener.onAdLoaded(new MaxAd("AppLovin"));
            }
        });
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
    }
}
