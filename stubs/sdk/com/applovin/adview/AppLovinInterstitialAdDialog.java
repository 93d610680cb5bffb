// Stand-in for the AppLovin SDK interstitial: showing displays the ad, then hides it.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Unlike the SDK, nothing is shown: adDisplayed and adHidden fire back to back, and no click ever
 * comes.
 */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        AppLovinSdk.log("showAndRender");
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
            displayListener.adHidden(ad);
        }
    }

    public void dismiss() {
        AppLovinSdk.log("interstitial dismiss");
    }
}
