// Stand-in for the AppLovin SDK event service: events are kept in AppLovinSdk.calls, nothing is sent.
package com.applovin.sdk;

import android.content.Intent;

import java.util.Map;

public class AppLovinEventService {
    public void trackEvent(String name, Map<String, String> parameters) {
        AppLovinSdk.log("trackEvent " + name + " " + parameters);
    }

    public void trackInAppPurchase(Intent purchase, Map<String, String> parameters) {
        AppLovinSdk.log("trackInAppPurchase " + parameters);
    }
}
