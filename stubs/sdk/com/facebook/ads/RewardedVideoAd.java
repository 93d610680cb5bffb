// Stand-in for the Facebook Audience Network SDK's rewarded video: keeps what the app hands it, logs each call, answers the listener as on success.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RewardedVideoAd implements Ad
{
    public static final List<String> events = new ArrayList<String>();

    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId)
    {
        this.placementId = placementId;
        log("new " + placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        log("loadAd " + placementId);
        loaded = true;
        if (listener != null) listener.onAdLoaded(this);
    }

    public boolean isAdLoaded()
    {
        return loaded;
    }

    // A loaded ad is shown once: impression, completion, close.
    public void show()
    {
        log("show " + placementId);
        loaded = false;
        if (listener != null)
        {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        }
    }

    private static void log(String call)
    {
        Log.i("FacebookAds", call);
        events.add(call);
    }
}
