package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ResponseInfo: what served a loaded ad. Here there is no
 * mediation, so it is always AdMob's own network.
 */
public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
