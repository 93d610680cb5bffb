/*
 * Exposes the Vungle video ad SDK to native code through static methods that each post their work
 * to the UI thread of ClawActivityCommon.mActivity. initialize creates the shared VunglePub,
 * registers an event listener whose callbacks re-post to the UI thread before calling the native
 * handlers, and sets whether ads are incentivized. Every other posting method dereferences
 * vunglePub, so it depends on initialize having been called first; posting to the same UI thread
 * keeps its work queued behind that setup.
 */
package com.norlania.vungle;

import com.Nornetia.Android.ClawActivityCommon;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class Vungle
{
	private static final String TAG = "Vungle";
	private static final boolean DEBUG = false;
	
	/**
	 * Both Log methods have empty bodies, so the Log calls below only build their message strings.
	 */
	private static void Log(String msg)
	{
		Log(msg, false);
	}
	
	// Logging is disabled
	private static void Log(String msg, boolean error)
	{
	}
	
	/**
	 * Set only inside initialize's posted runnable and null until that runnable has run.
	 */
	private static VunglePub vunglePub = null;
	
	public static void initialize(final String appId, final boolean incentivized)
	{
		Log("initialize(): appId: " + appId);
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				vunglePub = VunglePub.getInstance();
				vunglePub.init(ClawActivityCommon.mActivity, appId);
				vunglePub.setEventListeners(new EventListener()
				{
					@Override
					public void onVideoView(final boolean isCompletedView, final int watchedMillis, final int videoDurationMillis)
					{
						Log("onVideoView(): completed: " + Boolean.toString(isCompletedView) + ", watched: " + watchedMillis + ", length: " + videoDurationMillis);
						ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								// Reports whether the video was watched to completion; the watched
								// and duration times go only to the log.
								onAdViewed(isCompletedView);
							}
						});
					}
					
					@Override
					public void onAdStart()
					{
						Log("onAdStart()");
						ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								onAdDisplayed();
							}
						});
					}
					
					@Override
					public void onAdEnd(final boolean wasSuccessfulView, final boolean wasCallToActionClicked)
					{
						Log("onAdEnd(): wasCallToActionClicked: " + Boolean.toString(wasCallToActionClicked));
						ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								// The view was already reported by onVideoView, so a finished ad
								// reports only the close.
								onAdClosed();
							}
						});
					}
					
					@Override
					public void onAdPlayableChanged(final boolean isAdPlayable)
					{
						Log("onAdPlayableChanged(): isAdPlayable: " + Boolean.toString(isAdPlayable));
						ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								// Playability changes map to loaded when an ad becomes playable
								// and to failed-to-load when it stops being playable.
								if (isAdPlayable) { onAdLoaded(); }
								else { onAdFailedToLoad(); }
							}
						});
					}
					
					@Override
		            public void onAdUnavailable(final String reason)
		            {
						Log("onAdUnavailable(): reason: " + reason);
						ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								onAdError(reason);
							}
						});
		            }
				});
				
                final AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
                // Set on the global config, which setUserId also edits.
                globalAdConfig.setIncentivized(incentivized);
			}
		});
	}
	
	public static void setUserId(final String userId)
	{
		Log("setUserId(): userId: " + userId);
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
	            final AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
	            // Edits the same global config as initialize, so it requires vunglePub to have
	            // been set.
	            globalAdConfig.setIncentivizedUserId(userId);
			}
		});
	}
	
	public static void showAd()
	{
		Log("showAd()");
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				vunglePub.playAd();
			}
		});
	}
	
	public static boolean isAdAvailable()
	{
		// Reads directly instead of posting, so the null check covers a call made before
		// initialize's posted setup has run; until then it returns false.
		return vunglePub != null && vunglePub.isAdPlayable();
	}
	
	public static void onPause()
	{
		Log("onPause()");
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				vunglePub.onPause();
			}
		});
	}
	
	public static void onResume()
	{
		Log("onResume()");
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				vunglePub.onResume();
			}
		});
	}
	
	private static native void onAdLoaded();
	private static native void onAdFailedToLoad();
	private static native void onAdError(String msg);
	private static native void onAdDisplayed();
	private static native void onAdViewed(boolean viewed);
	private static native void onAdClosed();
}
