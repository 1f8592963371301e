package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' OnAdInspectorClosedListener: told when the ad inspector closes,
 * with null or the error that kept it from opening.
 */
public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
