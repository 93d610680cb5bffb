/*
 * Connects the Unity Ads SDK to native code. initialize creates the single listener instance,
 * registers it for activity lifecycle events and starts the SDK with it. The SDK's callbacks are
 * then forwarded to static native methods. Static helpers pass zone, reward key and show requests
 * straight through to UnityAds.
 */
package com.midara.unityads;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityCycleListener;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAdsBridge implements IUnityAdsListener, ClawActivityCycleListener
{
	/**
	 * Set by initialize and reused by onActivityCreate as the SDK listener.
	 */
	private static UnityAdsBridge m_instance = null;

	public static void initialize(final String gameID)
	{
		m_instance = new UnityAdsBridge();
		ClawActivityCommon.AddCycleListener(m_instance);
		UnityAds.init (ClawActivityCommon.mActivity, gameID, m_instance);
		// If ads can already be shown right after init, native code is told through the same path
		// the SDK's fetch callback uses.
		if (UnityAds.canShow()) m_instance.onFetchCompleted();
	}
	
	/**
	 * Does nothing when no ad can be shown, so callers get no event in that case.
	 */
	public static void showAd()
	{
		if (UnityAds.canShow())
		{
			UnityAds.show();
		}
	}
	
	public static boolean setZoneId( final String zoneId)
	{
		return UnityAds.setZone(zoneId);
	}
	
	public static boolean setRewardId(String rewardItemKey)
	{
		return UnityAds.setRewardItemKey(rewardItemKey);
	}
	
	public static boolean canShow()
	{
		return UnityAds.canShow();
	}
	

	
	@Override
	public void onActivityCreate()
	{
		// Rebinds the SDK to the current activity and to this listener whenever the activity is
		// created.
		UnityAds.changeActivity( ClawActivityCommon.mActivity );
		UnityAds.setListener(m_instance);
	}


	@Override
	public void onActivityStart() {
	}
	

	@Override
	public void onActivityResume() {
	    UnityAds.changeActivity(ClawActivityCommon.mActivity);
	}

	@Override
	public void onActivityPause() {
	}

	@Override
	public void onActivityStop() {
	}

	@Override
	public void onActivityRestart() {
	}

	@Override
	public void onActivityDestroy() {
	}
	
	
	@Override
	public void onHide()
	{
		OnHide();
	}

	@Override
	public void onShow()
	{
		OnShow();
	}

	@Override
	public void onVideoStarted()
	{
		OnVideoStarted();
	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped)
	{
		// A skipped video takes precedence over any reward key. An unskipped video with a null or
		// empty key reports "NONE"; for example, onVideoCompleted("", false) calls
		// OnVideoCompleted("NONE").
		if( skipped )
		{
			OnVideoSkipped();
		}
		else if( rewardItemKey != null && !rewardItemKey.isEmpty() )
		{
			OnVideoCompleted(rewardItemKey);
		}
		else
		{
			OnVideoCompleted("NONE");
		}
		
	}

	@Override
	public void onFetchCompleted()
	{
		OnFetchCompleted();
	}
	
	@Override
	public void onFetchFailed()
	{
		OnFetchFailed();
	}

	private static native void OnHide();
	private static native void OnShow();
	private static native void OnVideoStarted();
	private static native void OnVideoCompleted( final String rewardItemKey );
	private static native void OnVideoSkipped();
	private static native void OnFetchCompleted();
	private static native void OnFetchFailed();
}
