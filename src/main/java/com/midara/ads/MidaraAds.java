package com.midara.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Static entry point that starts the video and banner activities. State is class-wide, so only the
 * last started placement is tracked.
 */
public class MidaraAds
{
	/**
	 * Request codes for startActivityForResult; closeActivePlacement passes the stored one to
	 * finishActivity.
	 */
	private static final int BANNER_ACTIVITY = 1;
	private static final int VIDEO_ACTIVITY = 2;

	public enum Source
	{
	    PACKAGE,
	    STORAGE,
	    URL,
	};
	
	/************************** Variables **************************/
	public static MidaraAdsListener sListener = null;
	
	/**
	 * 0 means nothing has been started. It is set after each start and never reset here.
	 */
	private static int mCurrentActivity = 0;
	
	/************************** Interface **************************/
	
	/**
	 *  Call init() before using any other function.
	 *  Received events will be passed to listener.
	 *  
	 *  Note: pass a valid listener if you want to receive events!
	 *  
	 * @param listener receiver of the ad events
	 */
	public static void init(MidaraAdsListener listener)
	{
		sListener = listener;
	}
	
    /**
     * Plays the video and interstitial specified as arguments.
     * @param parentActivity activity calling playVideo.
     * 
     * @param videoFilename video to display.
     * 
     * @param interstitialFilename image to display when the video completes. The image can be activated by
     * tapping on it and the listener's onAction() is called when that happens.
     * 
     * @param fileLocation Location of videoFilename. The interstitial is always loaded from storage.
     */
    public static void playVideo(Activity parentActivity, String videoFilename, String interstitialFilename, Source fileLocation)
    {
    	// Without a listener, every public call returns at once. The activities call sListener
    	// directly and need it set.
    	if(sListener == null)
    	{
    		Logger.E("HuugeAds not initialized! Please call the init() function first!");
    		return;
    	}
    	
		Uri video        = getUri(parentActivity, videoFilename, fileLocation);
		// The interstitial always comes from storage, whatever fileLocation says.
		Uri interstitial = getUri(parentActivity, interstitialFilename, Source.STORAGE);
		
		Logger.I("Opening video at: " + video.toString() + ", interstitial: " + interstitial.toString());
    	
    	Intent i = new Intent(parentActivity, MidaraVideoActivity.class);
    	// MidaraVideoActivity reads these extra keys back, so the names must match.
    	i.putExtra("videoUri", video.toString());
    	i.putExtra("imageUri", interstitial.toString());

		parentActivity.startActivityForResult(i, VIDEO_ACTIVITY);
		
		mCurrentActivity = VIDEO_ACTIVITY;
    }

    /**
     * Shows a banner image.
     * 
     * @param parentActivity activity calling showBanner().
     * 
     * @param bannerFilename name of the image to show.
     * 
     * @param fileLocation Location of bannerFilename. 
     */
    public static void showBanner(Activity parentActivity, String bannerFilename, Source fileLocation)
    {
    	if(sListener == null)
    	{
    		Logger.E("HuugeAds not initialized! Please call the init() function first!");
    		return;
    	}
    	
		Uri bannerFile = getUri(parentActivity, bannerFilename, fileLocation);
    	
    	Logger.I("Opening banner at: " + bannerFile.toString());
		
		// The banner URI travels as intent data and is read back with getIntent().getData().
		Intent i = new Intent(Intent.ACTION_RUN, bannerFile, parentActivity, MidaraBannerActivity.class);
		parentActivity.startActivityForResult(i, BANNER_ACTIVITY);
		
		mCurrentActivity = BANNER_ACTIVITY;
    }

    /**
     * Closes the current video/banner activity.
     * 
     * @param parentActivity activity calling closeActivePlacement
     */
    public static void closeActivePlacement(Activity parentActivity)
	{
    	if(sListener == null)
    	{
    		Logger.E("HuugeAds not initialized! Please call the init() function first!");
    		return;
    	}
    	else if(mCurrentActivity == 0)
    	{
    		Logger.E("HuugeAds error: attempting to close a non-existant activity!");
    		return;
    	}
    	
		// Finishes only an activity this parent started with that request code.
		parentActivity.finishActivity(mCurrentActivity);
	}
    
    /**
     * Converts a filename string to a valid uri.
     * 
     * @param parentActivity activity used to resolve package resources
     * @param filename name of the resource
     * @param location  Location of filename
     * @return the uri of the resource
     */
    private static Uri getUri(Activity parentActivity, String filename, Source location)
    {
    	Uri uri;
		switch(location)
		{
			case PACKAGE:
				uri = Uri.parse("android.resource://" + parentActivity.getPackageName() + "/" + parentActivity.getResources().getIdentifier(parentActivity.getPackageName() + ":raw/" + filename, null, null));
				break;
			case STORAGE:
				uri = Uri.parse("file://" + filename);
				break;
			default:
				// URL is used exactly as given.
				uri = Uri.parse(filename);
				break;
		}
		
		return uri;
    }
}
