// Stand-in for the Chartboost SDK delegate: the callbacks the app overrides, doing nothing by default.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Declares only these callbacks; Chartboost's own delegate has more, such as didCacheInterstitial.
 */
public class ChartboostDelegate
{
    public boolean shouldDisplayInterstitial(String location) { return true; }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}

    public void didDismissInterstitial(String location) {}

    public void didCloseInterstitial(String location) {}

    public void didClickInterstitial(String location) {}

    public void willDisplayVideo(String location) {}

    public void didCloseRewardedVideo(String location) {}

    public void didDismissRewardedVideo(String location) {}

    public void didCompleteRewardedVideo(String location, int reward) {}

    public void didCacheRewardedVideo(String location) {}

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {}
}
