package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' AdView (play-services-ads is not served by any registry): a
 * banner view. A load answers on the main thread: with a valid ad unit id (ca-app-pub-n/n) it
 * reports loaded, then an impression unless paused; otherwise it fails with a LoadAdError.
 */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener() { };
    private ResponseInfo responseInfo;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Null until an ad has loaded.
     */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (!adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID: " + adUnitId));
                return;
            }
            responseInfo = new ResponseInfo();
            adListener.onAdLoaded();
            if (!paused) {
                adListener.onAdImpression();
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
