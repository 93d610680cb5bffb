/*
 * Receives rewarded video ad callbacks from the Facebook Audience Network SDK and logs each one;
 * only video completion has an effect, calling into native code to grant the reward.
 */
package com.midara.FacebookVideo;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookVideoListener implements RewardedVideoAdListener 
{
    private static final String TAG = "FacebookVideoListener";

	@Override
	public void onError(Ad ad, AdError error) 
	{
    	Log.d(TAG, "onError(): (code: " + error.getErrorCode() + ") " + error.getErrorMessage());
	}

	@Override
	public void onAdLoaded(Ad ad) 
	{
		Log.d(TAG, "onAdLoaded()");
	}

	@Override
	public void onAdClicked(Ad ad) 
	{
		Log.d(TAG, "onAdClicked()");
	}

	@Override
	public void onLoggingImpression(Ad ad) 
	{
		Log.d(TAG, "onLoggingImpression()");
	}

	@Override
	public void onRewardedVideoCompleted() 
	{
		Log.d(TAG, "onRewardedVideoCompleted()");
		giveVideoReward();
	}

	@Override
	public void onRewardedVideoClosed()
	{
		Log.d(TAG, "onRewardedVideoClosed()");
	}

	/**
	 * Implemented in native code and called only from onRewardedVideoCompleted, not when the video
	 * is closed or fails.
	 */
	private static native void giveVideoReward();
}
