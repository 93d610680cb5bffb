package com.midara.FacebookVideo;

import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.facebook.ads.RewardedVideoAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static wrapper around one RewardedVideoAd. Each public call other than adAvailable posts its
 * work to the UI thread and returns before that work is done.
 */
public class FacebookVideo
{
	private static final boolean DEBUG = false;
	private static final String  TAG   = "FacebookVideo";

	private static RewardedVideoAd rewardedVideoAd;
	
	private static FacebookVideoListener sListener;

	/**
	 * Load a rewarded video ad.
	 *
	 * @param apiKey The key for the video ad.
	 */
	public static void loadRewardedVideoAd(final String apiKey)
	{
		// Run the setup on the UI thread
		final Runnable exec = new Runnable()
		{
			public void run()
			{
				Log.d(TAG, "FacebookVideo::loadRewardedVideoAd(): " + apiKey);

				// Each call replaces the previous ad and listener. Nothing loads until
				// preloadVideo.
				rewardedVideoAd = new RewardedVideoAd(ClawActivityCommon.mActivity, apiKey);
				sListener = new FacebookVideoListener();
				rewardedVideoAd.setAdListener(sListener);
			}
		};

		ClawActivityCommon.mActivity.runOnUiThread(exec);
	} // End of loadRewardedVideoAd() //	


	/**
	 * Preload an ad, without showing it.
	 *
	 * When the ad has loaded, adAvailable() will return true.
	 */	
	public static void preloadVideo()
	{
		// Run the setup on the UI thread
		final Runnable exec = new Runnable()
		{
			public void run()
			{
				// Calls made before loadRewardedVideoAd's runnable has run do nothing.
				if(rewardedVideoAd != null)
				{
					// Don't do anything if we already loaded an ad
					if(!adAvailable())
					{
						Log.d(TAG, "FacebookVideo::loadAd()");
						rewardedVideoAd.loadAd();
					}
				}
			}
		};

		ClawActivityCommon.mActivity.runOnUiThread(exec);
	} // End of preloadVideo() //


	/**
	 * Returns true if the ad is loaded and ready to show.
	 *
	 * @return boolean Returns true if the ad is ready, false otherwise.
	 */
	public static boolean adAvailable()
	{
		// Runs on the caller's thread; false until an ad exists and has finished loading.
		boolean result = false;

		if(rewardedVideoAd != null)
		{
			Log.d(TAG, "FacebookVideo::adAvailable()");
			result = rewardedVideoAd.isAdLoaded();
		}

		return result;
	} // End of adAvailable() //


	/**
	 * Show the ad.
	 *
	 * The ad will not be shown if it isn't loaded yet.
	 */
	public static void showAd()
	{
		// Run the setup on the UI thread
		final Runnable exec = new Runnable()
		{
			public void run()
			{
				if(rewardedVideoAd != null)
				{
					// A request with no loaded ad is dropped without any callback.
					if(adAvailable())
					{
						Log.d(TAG, "FacebookVideo::showAd()");
						rewardedVideoAd.show();
					}
				}
			}
		};

		ClawActivityCommon.mActivity.runOnUiThread(exec);
	} // End of showAd() //

	/**
	 * Calculate the hash.
	 *
	 * @return The md5 hash.
	 */	
	private static final String md5(final String s) 
	{
		final String MD5 = "MD5";
		try 
		{
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
			.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps a negative byte to 0..255, and the padding keeps two
				// digits. Byte -1 gives "ff", byte 10 gives "0a", and the result is 32 hex
				// characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} 
		catch (NoSuchAlgorithmException e) 
		{
			Log.e(TAG, e.toString());
		}
		// Reached only when MD5 is unavailable.
		return "";
	}
}
