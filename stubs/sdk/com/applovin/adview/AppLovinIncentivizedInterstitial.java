// Stand-in for the AppLovin SDK rewarded video: loads at once; showing displays it, verifies the reward, hides it.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the AppLovin SDK, preload here calls adReceived at once on the calling thread, and show
 * fires display, reward and hide in turn, playing nothing and never using the click or playback
 * listeners.
 */
public class AppLovinIncentivizedInterstitial {
    /** The reward a verified view gives. The app configures none; a test may set these. */
    public static String rewardCurrency = "coins";
    public static String rewardAmount = "1";
    private AppLovinAd loaded;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        AppLovinSdk.log("AppLovinIncentivizedInterstitial.create");
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinSdk.log("preload");
        loaded = new AppLovinAd();
        listener.adReceived(loaded);
    }

    public void show(Activity activity, AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener playbackListener,
            AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinSdk.log("show video");
        final AppLovinAd ad = loaded;
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
        if (rewardListener != null) {
            final Map<String, String> reward = new HashMap<String, String>();
            reward.put("currency", rewardCurrency);
            reward.put("amount", rewardAmount);
            rewardListener.userRewardVerified(ad, reward);
        }
        if (displayListener != null) {
            displayListener.adHidden(ad);
        }
    }

    public void dismiss() {
        AppLovinSdk.log("video dismiss");
    }
}
