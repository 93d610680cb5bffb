// Stand-in for the AppLovin SDK ad size.
package com.applovin.sdk;

public enum AppLovinAdSize {
    INTERSTITIAL
}
