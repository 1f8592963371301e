package com.applovin.sdk;

/**
 * Stand-in for AppLovin's AppLovinSdkSettings: whether ads play muted.
 */
public class AppLovinSdkSettings {
    private boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
