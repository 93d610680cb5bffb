// Stand-in for the Chartboost SDK: keeps what the app hands it, logs each call, answers the delegate as on success.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.ArrayList;
import java.util.List;

public class Chartboost
{
    /** Every call the app made, with its arguments, in order. */
    public static final List<String> calls = new ArrayList<String>();
    /** The reward a completed video gives. The app configures none; a test may set it. */
    public static int reward = 1;
    public static String appId, appSignature;
    public static ChartboostDelegate delegate;
    public static CBLogging.Level loggingLevel;
    private static boolean videoCached;

    private static void log(String call)
    {
        calls.add(call);
        Log.i("Chartboost", call);
    }

    public static void startWithAppId(Activity activity, String id, String signature)
    {
        log("startWithAppId " + id);
        appId = id;
        appSignature = signature;
    }

    public static void setDelegate(ChartboostDelegate d)
    {
        log("setDelegate");
        delegate = d;
    }

    public static void setLoggingLevel(CBLogging.Level level)
    {
        log("setLoggingLevel " + level);
        loggingLevel = level;
    }

    public static void onCreate(Activity activity) { log("onCreate"); }

    public static void onStart(Activity activity) { log("onStart"); }

    public static void onResume(Activity activity) { log("onResume"); }

    public static void onPause(Activity activity) { log("onPause"); }

    public static void onStop(Activity activity) { log("onStop"); }

    public static void onDestroy(Activity activity) { log("onDestroy"); }

    public static void onBackPressed() { log("onBackPressed"); }

    /** Shown only when the delegate allows it; then dismissed and closed. */
    public static void showInterstitial(String location)
    {
        log("showInterstitial " + location);
        if (delegate != null && delegate.shouldDisplayInterstitial(location))
        {
            log("interstitial shown " + location);
            delegate.didDismissInterstitial(location);
            delegate.didCloseInterstitial(location);
        }
    }

    public static void cacheRewardedVideo(String location)
    {
        log("cacheRewardedVideo " + location);
        videoCached = true;
        if (delegate != null) { delegate.didCacheRewardedVideo(location); }
    }

    public static boolean hasRewardedVideo(String location)
    {
        log("hasRewardedVideo " + location + ": " + videoCached);
        return videoCached;
    }

    public static void showRewardedVideo(String location)
    {
        log("showRewardedVideo " + location);
        videoCached = false;
        if (delegate != null)
        {
            delegate.willDisplayVideo(location);
            delegate.didCompleteRewardedVideo(location, reward);
            delegate.didDismissRewardedVideo(location);
            delegate.didCloseRewardedVideo(location);
        }
    }
}
