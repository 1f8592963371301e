package com.applovin.sdk;

/**
 * Stand-in for AppLovin's AppLovinSdkConfiguration (AppLovin's SDK is not served by any
 * registry): what an initialized SDK reports; nothing is read from it here.
 */
public class AppLovinSdkConfiguration {
}
