/*
 * Plays a video from the intent's "videoUri" extra with a seconds-remaining counter, then swaps to
 * a tappable interstitial image from "imageUri". Events go to MidaraAds.sListener: onVideoStarted
 * when prepared, onVideoFinished with true on completion or false when stopped early, onVideoError
 * on player errors, and, once onStop has run, onAction if the interstitial was tapped followed by
 * onClose from onDestroy. Every close path goes through stopActivity, guarded so setResult and
 * finish run once. The mStopHandled flag set by the first onStop silences reporting from touches,
 * errors, completion and stopVideo.
 */
package com.midara.ads;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

public class MidaraVideoActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnTouchListener
{	
    /************************** Private Variables **************************/

    private boolean mVideoCompleted = false;
    private boolean mClosingActivity = false;
    private boolean mTouchHandled = false;
    private boolean mStopHandled = false;
    private boolean mPerformAction = false;
    /**
     * Makes the early-finish report in stopVideo happen at most once across close taps and pauses.
     */
    private boolean mFinishReported = false;
    
    private Handler mVideoCounterHandler = new Handler();
    /**
     * Recomputes the remaining whole seconds every second, e.g. a duration of 30500 ms at position
     * 12200 ms gives 18300 / 1000 = 18, and reposts itself until stopActivity removes it.
     */
    private Runnable mVideoCounterRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			TextView videoTimeTextView = (TextView)findViewById(R.id.video_counter_text);
			long remainingVideoSec = (mVideoView.getDuration() - mVideoView.getCurrentPosition()) / 1000;
			videoTimeTextView.setText(String.valueOf(remainingVideoSec));

			mVideoCounterHandler.postDelayed(this, 1000);
		}
	};
    
    private ImageView mInterstitialView;
    private VideoView mVideoView;
    
    /************************** Interface **************************/
    
    void stopActivity()
    {    	
    	if(!mClosingActivity)
    	{
    		Logger.D("MidaraVideoActivity::stopActivity()");
    		
    		mClosingActivity = true;
    		// Stops the countdown so it no longer reposts itself once the activity is finishing.
    		mVideoCounterHandler.removeCallbacks(mVideoCounterRunnable);
    		
			setResult(RESULT_OK);
    		finish();
    	}
    }
    
    void onButtonClose()
    {
    	// While the video plays, a close skips ahead to the interstitial; a close when nothing is
    	// playing finishes the activity.
    	if(mVideoView.isPlaying())
    	{
    		stopVideo();
    		
    		mVideoView.setVisibility(View.INVISIBLE);
    		findViewById(R.id.logo_img).setVisibility(View.INVISIBLE);
    		findViewById(R.id.video_counter).setVisibility(View.INVISIBLE);
    		mInterstitialView.setVisibility(View.VISIBLE);

    	}    	
    	else
    	{
    		stopActivity();
    	}
    }
    
    void stopVideo()
    {
    	Logger.D("MidaraVideoActivity::stopVideo()");

    	
    	// When the player cannot pause, it is stopped and suspended instead.
    	if(mVideoView.canPause())
    		mVideoView.pause();
    	else
    	{
    		mVideoView.stopPlayback();
    		mVideoView.pause();
    		mVideoView.suspend();
    	}
    	
    	// After completion, onCompletion has already reported true, so only an unfinished video is
    	// reported here, once, and only before onStop.
    	if(!mVideoCompleted && !mFinishReported && !mStopHandled)
    	{
    		mFinishReported = true;
    		MidaraAds.sListener.onVideoFinished(mVideoCompleted);
    	}
    }
    
    public void onButtonCloseTap(View v)
    {
    	Logger.D("MidaraVideoActivity::onButtonCloseTap()");
    	
    	onButtonClose();
    } 
    
    /************************** Activity Wrappers **************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.D("MidaraVideoActivity::onCreate()");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.midara_video_activity);
		 
 	    Uri videoUri = Uri.parse(getIntent().getStringExtra("videoUri"));
 	    Uri imageUri = Uri.parse(getIntent().getStringExtra("imageUri"));

		mVideoView = (VideoView)findViewById(R.id.midara_video_view);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		
		mVideoView.setVideoURI(videoUri);
		
		mInterstitialView = (ImageView)findViewById(R.id.interstitial);
		mInterstitialView.setOnTouchListener(this);
		mInterstitialView.setImageURI(imageUri);
	}  
	 
	//Runs when the video is ready to play (when the loading indicator can be hidden)
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		Logger.D("MidaraVideoActivity::onPrepared()");
		
		View loadingIndicatorView = findViewById(R.id.loading_indicator);
    	loadingIndicatorView.setVisibility(View.INVISIBLE);
    	
    	// Start counting down after the first second is over to avoid skipping it
    	TextView videoTimeTextView = (TextView)findViewById(R.id.video_counter_text);
    	// Shows the full length first, e.g. 30500 ms as 30, and the runnable takes over one second
    	// later.
    	videoTimeTextView.setText(String.valueOf(mediaPlayer.getDuration() / 1000));

    	findViewById(R.id.video_counter).setVisibility(View.VISIBLE);
    	mVideoCounterHandler.postDelayed(mVideoCounterRunnable, 1000);
	  				
		mVideoView.start();
		MidaraAds.sListener.onVideoStarted();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		Logger.D("MidaraVideoActivity::onCompletion()");
		
		// Set before reporting so the listener receives true, and so later stopVideo calls from
		// onPause report nothing; once onStop has run, completion is not reported.
		mVideoCompleted = true;

		if(!mStopHandled)
			MidaraAds.sListener.onVideoFinished(mVideoCompleted);
    	
		mVideoView.setVisibility(View.INVISIBLE);
		findViewById(R.id.logo_img).setVisibility(View.INVISIBLE);
		findViewById(R.id.video_counter).setVisibility(View.INVISIBLE);
		mInterstitialView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(!mTouchHandled)
		{
			// Only the first ACTION_DOWN on the interstitial before onStop counts; it records the
			// action that onDestroy later reports through onAction.
			if (event.getAction() == MotionEvent.ACTION_DOWN && !mStopHandled)
			{
				Logger.D("MidaraVideoActivity::onTouch()");

				mTouchHandled = true;
				mPerformAction = true;
			    stopActivity();
			}
		}
			
	    // Consumes every touch event.
	    return true;
	}
	
	@Override
	public boolean onError(MediaPlayer player, int what, int extra)
	{
	    Logger.D("MidaraVideoActivity::onError()");
	    
	    switch(what)
	    {
		    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
		    	Logger.E("Unknown media error!");
		    	break;
		    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
		    	Logger.E("Media server connection died!");
		    	break;
		    default:
		    	Logger.E("Unrecognized error code - this should never happen!");
		    	break;
	    }
	    
	    switch(extra)
	    {
		    case MediaPlayer.MEDIA_ERROR_IO:
		    	Logger.E("IO media error!");
		    	break;
		    case MediaPlayer.MEDIA_ERROR_MALFORMED:
		    	Logger.E("Malformed video data error!");
		    	break;
		    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
		    	Logger.E("Time out media error!");
		    	break;
		    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
		    	Logger.E("Unsupported video format!");
		    	break;
		    default:
		    	Logger.E("Low level system error!");
		    	break;
	    }
	    
	    // After both codes are logged, the error is reported and the activity closed unless onStop
	    // has run; returning true marks the error handled, so the completion listener is not
	    // called for it.
	    if(!mStopHandled)
	    {
		    MidaraAds.sListener.onVideoError();
		    stopActivity();
	    }
	    
	    return true;
	}
	
	@Override
	protected void onPause() 
	{
		Logger.D("MidaraVideoActivity::onPause()");
		super.onPause();
		
		// Every pause stops playback and, before completion, reports onVideoFinished(false) unless
		// the close button already did.
		stopVideo();
	}

	@Override
	protected void onResume() 
	{
		Logger.D("MidaraVideoActivity::onResume()");
		super.onResume();
		
		// Restarts playback after each pause.
		mVideoView.start();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
	    Logger.D("MidaraVideoActivity::onWindowFocusChanged(): " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		
		// Close the video as soon as its window loses focus
		if (!hasFocus) 
	    {
	    	// stopActivity's guard means focus losses after the first have no effect.
	    	stopActivity();
	    } 
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// The body runs once; afterwards stopVideo, onCompletion, onError and onTouch stop
		// reporting to the listener.
		if(!mStopHandled)
			mStopHandled = true;
		else
			return;
		
		Logger.D("MidaraVideoActivity::onStop()");	
		
		// Finishing here means a video activity sent to the background is closed rather than
		// resumed later.
		stopActivity();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Reports only if onStop ran: onAction first when the interstitial was tapped, then
		// onClose.
		if(mStopHandled)
		{
			if(mPerformAction)
			{
				Logger.D("MidaraVideoActivity::onDestroy() performing action!");	
				MidaraAds.sListener.onAction();
			}
			else
			{
				Logger.D("MidaraVideoActivity::onDestroy() (no action)");
			}
			
			MidaraAds.sListener.onClose();
		}
	}

	@Override
	public void onBackPressed() 
	{
		Logger.D("MidaraVideoActivity::onBackPressed()");
		// Back acts like the close button, so the first press during playback shows the
		// interstitial instead of leaving.
		onButtonClose(); 
	}
}
