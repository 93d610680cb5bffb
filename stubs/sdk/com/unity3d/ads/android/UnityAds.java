// Stand-in for the Unity Ads SDK: keeps what the app hands it, logs each call, answers the listener as on success.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityAds
{
    public static final List<String> events = new ArrayList<String>();

    public static String gameId;
    public static String zoneId;
    public static String rewardItemKey;
    private static Activity activity;
    private static IUnityAdsListener listener;
    private static boolean fetched;

    // The fetch completes after init returns, on the main thread.
    public static void init(Activity activity, String gameId, IUnityAdsListener listener)
    {
        log("init " + gameId);
        UnityAds.activity = activity;
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
        // Succeeds without any network request, so onFetchFailed never fires; the real SDK
        // downloads ads and can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                fetched = true;
                if (UnityAds.listener != null) UnityAds.listener.onFetchCompleted();
            }
        });
    }

    public static boolean canShow()
    {
        return fetched;
    }

    /**
     * No video plays: the four callbacks run at once inside this call, never skipped.
     */
    public static void show()
    {
        log("show " + zoneId + " " + rewardItemKey);
        if (listener == null) return;
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(rewardItemKey, false);
        listener.onHide();
    }

    public static boolean setZone(String zoneId)
    {
        log("setZone " + zoneId);
        UnityAds.zoneId = zoneId;
        return true;
    }

    public static boolean setRewardItemKey(String rewardItemKey)
    {
        log("setRewardItemKey " + rewardItemKey);
        UnityAds.rewardItemKey = rewardItemKey;
        return true;
    }

    public static void changeActivity(Activity activity)
    {
        log("changeActivity");
        UnityAds.activity = activity;
    }

    public static void setListener(IUnityAdsListener listener)
    {
        UnityAds.listener = listener;
    }

    private static void log(String call)
    {
        Log.i("UnityAds", call);
        events.add(call);
    }
}
