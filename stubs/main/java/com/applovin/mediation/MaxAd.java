package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxAd (AppLovin's SDK is not served by any registry): a loaded ad
 * and the network that served it.
 */
public class MaxAd {
    private final String networkName;

    public MaxAd(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkName() {
        return networkName;
    }
}
