// Stand-in for the AppLovin SDK ad service: every load succeeds.
package com.applovin.sdk;

public class AppLovinAdService {
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        AppLovinSdk.log("loadNextAd " + size);
        listener.adReceived(new AppLovinAd());
    }
}
