/*
 * Connects native game code to the Chartboost SDK for interstitial ads and rewarded videos.
 * initialize registers a lifecycle listener and starts the SDK on the UI thread with one shared
 * delegate, which forwards each SDK callback to a native method. Most calls from native code are
 * posted to the UI thread, but videoAvailable and preloadVideo call the SDK directly on the
 * calling thread. Activity lifecycle events reach the SDK both through the listener methods and
 * through the static onResume, onPause and onBackPressed. ClawActivityCommon.mActivity must be set
 * before any method here runs.
 */
package com.norlania.chartboost;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityCycleListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class ChartboostInterface implements ClawActivityCycleListener
{
    public static final String TAG = "ChartBoost";    

    private static native void ClosedCBAd();
    private static native boolean ShouldDisplayCBAd();
    private static native void FailedCBAd();
    
    private static native void OnRewardedVideoDisplayWillStart();
    private static native void OnRewardedVideoDisplayFinished();
    private static native void OnRewardedVideoDismissed();
    private static native void OnRewardedVideoCompleted(int type);
    private static native void OnRewardedVideoCached();
    private static native void OnRewardedVideoCacheFail();
    
    /**
     * Shared static delegate; every callback ignores the location and forwards only to native
     * code.
     */
    private static ChartboostDelegate chartboostDelegate = new ChartboostDelegate()
    {
        @Override
        public boolean shouldDisplayInterstitial(String location)
        {
            // Native code decides whether an interstitial may be shown.
            return ShouldDisplayCBAd();
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
        {
            FailedCBAd();
        }
        
        // Dismiss, close and click each report ClosedCBAd, so native code receives the same end
        // signal for all three.
        @Override
        public void didDismissInterstitial(String location) { ClosedCBAd(); }

        @Override
        public void didCloseInterstitial(String location) { ClosedCBAd(); }

        @Override
        public void didClickInterstitial(String location) { ClosedCBAd(); }

        @Override
        public void willDisplayVideo(String location)
        {
            OnRewardedVideoDisplayWillStart();
        }

        @Override
        public void didCloseRewardedVideo(String location)
        {
            OnRewardedVideoDisplayFinished();
        }

        @Override
        public void didDismissRewardedVideo(String location)
        {
            OnRewardedVideoDismissed();
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward)
        {
            // The SDK's reward amount is passed to native code as its type argument.
            OnRewardedVideoCompleted(reward);
        }

        @Override
        public void didCacheRewardedVideo(String location)
        {
            OnRewardedVideoCached();
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
        {
            OnRewardedVideoCacheFail();
        }        
    };


    public static void initialize(final String appId, final String appSignature)
    {
    	// Keeps a reference to the listener instance that receives activity lifecycle callbacks.
    	m_instance = new ChartboostInterface();
    	ClawActivityCommon.AddCycleListener(m_instance);
    	
        // When called off the UI thread, startup is queued; later posted calls such as requestAd
        // run after it, but videoAvailable and preloadVideo do not wait for it.
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Chartboost.startWithAppId(ClawActivityCommon.mActivity, appId, appSignature);
                Chartboost.setDelegate(chartboostDelegate);
                Chartboost.setLoggingLevel(CBLogging.Level.ALL);
                Chartboost.onCreate(ClawActivityCommon.mActivity);
                Chartboost.onStart(ClawActivityCommon.mActivity);
            }
        });
    }

    public static void requestAd()
    {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Every ad call here uses the same "Default" location.
                Chartboost.showInterstitial("Default");
            }
        });
    }
    
    public static void showVideo()
    {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Chartboost.showRewardedVideo("Default");
            }
        });
    }
    
    public static boolean videoAvailable()
    {
        // Runs on the caller's thread, not the UI thread, and returns the SDK's answer
        // immediately.
        return Chartboost.hasRewardedVideo("Default");
    }
    
    public static void preloadVideo()
    {
        Chartboost.cacheRewardedVideo("Default");
    }
    
    public static void onResume()
    {
    	ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			Chartboost.onResume(ClawActivityCommon.mActivity);
    		}
    	});
    }
    
    public static void onPause()
    {
    	ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			Chartboost.onPause(ClawActivityCommon.mActivity);
    		}
    	});
    }
    
    public static void onBackPressed()
    {
    	ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			Chartboost.onBackPressed();
    		}
    	});
    }

	private static ChartboostInterface m_instance = null;

	public void onActivityCreate() {}

	public void onActivityStart() {}

	/**
	 * Listener callbacks call the SDK directly on whatever thread ClawActivityCommon dispatches
	 * them, unlike the posted static methods.
	 */
	public void onActivityResume()
	{
		Chartboost.onResume(ClawActivityCommon.mActivity);
	}

	public void onActivityPause()
	{
		Chartboost.onPause(ClawActivityCommon.mActivity);
	}

	public void onActivityStop()
    {
        Chartboost.onStop(ClawActivityCommon.mActivity);
    }

	public void onActivityRestart() {}

	public void onActivityDestroy()
	{
		Chartboost.onDestroy(ClawActivityCommon.mActivity);
	}
}
