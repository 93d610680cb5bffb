/*
 * Shows a banner image from the intent's data URI and closes on the first tap, back press, loss of
 * window focus or stop. Every close path goes through stopActivity, whose flag makes setResult and
 * finish run once. Events reach MidaraAds.sListener: onBannerShown from onCreate, and, once onStop
 * has run, onDestroy reports onAction if the banner was tapped, then onClose.
 */
package com.midara.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class MidaraBannerActivity extends Activity implements View.OnTouchListener
{
    /************************** Private Variables **************************/
	
    private boolean mClosingActivity = false;
    /**
     * Set by the first qualifying touch so later touches are ignored.
     */
    private boolean mTouchHandled = false;
    /**
     * Set by the first onStop; after that touches are ignored, and onDestroy reports to the
     * listener only when it is set.
     */
    private boolean mStopHandled = false;
    /**
     * Recorded on tap so that onDestroy calls onAction before onClose.
     */
    private boolean mPerformAction = false;
    
    private ImageView mImageView;
    
    /************************** Interface **************************/
    
    void stopActivity()
    {    	
    	if(!mClosingActivity)
    	{
    		Logger.D("MidaraBannerActivity::stopActivity()"); 
    		
    		mClosingActivity = true;

			setResult(RESULT_OK);
    		finish();
    	}
    }

    public void onButtonCloseTap(View v)
    {
    	Logger.D("MidaraBannerActivity::onButtonCloseTap()");
    	
    	stopActivity();
    }
    
    // Reads the theme resource id through the hidden Context.getThemeResId() method
    @SuppressWarnings("rawtypes")
	int getThemeId()
    {
    	// Stays 0 if the reflective lookup throws; the exception is printed, not rethrown.
    	int themeId = 0;
    	
    	try 
    	{
    		Class contextClass = Context.class;
    		Method method = contextClass.getMethod("getThemeResId");
    		method.setAccessible(true);
    		Object themeIdValue = method.invoke(this);
    		themeId = ((Integer)themeIdValue).intValue();
    	} 
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	return themeId;
   	}
			    
    /************************** Activity Wrappers **************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.D("MidaraBannerActivity::onCreate()");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.midara_banner_activity);
		 
		mImageView = (ImageView)findViewById(R.id.midara_banner_img);
		mImageView.setOnTouchListener(this);
		mImageView.setImageURI(getIntent().getData());
		
		// With the popup banner theme the layout is widened to the display's full pixel width,
		// e.g. 1080 on a 1080-pixel-wide screen, and its height is left as set.
		if(getThemeId() == R.style.PopupBanner)
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			
			FrameLayout bannerLayout = (FrameLayout)findViewById(R.id.banner_activity_layout);
			ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
			params.width = displayMetrics.widthPixels;
			bannerLayout.setLayoutParams(params);
		}
		
		// MidaraAds.init must have set a listener; it is used here without a check.
		MidaraAds.sListener.onBannerShown();
	}  
	 
    @Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if(!mTouchHandled)
		{
			// Only the first ACTION_DOWN before onStop counts; it marks the action and closes the
			// banner.
			if (event.getAction() == MotionEvent.ACTION_DOWN && !mStopHandled)
			{
				Logger.D("MidaraBannerActivity::onTouch()");	
				mTouchHandled = true;
				mPerformAction = true;
				stopActivity();
			}
		}
			
	    // Returning true consumes every touch event, including those ignored above.
	    return true;
	}
		
	@Override
	protected void onPause() 
	{
		Logger.D("MidaraBannerActivity::onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		Logger.D("MidaraBannerActivity::onResume()");
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
	    Logger.D("MidaraBannerActivity::onWindowFocusChanged(): " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		
		// Close the banner as soon as its window loses focus
		if (!hasFocus) 
	    {
	    	stopActivity();
	    } 
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// The body runs once; any later onStop returns here.
		if(!mStopHandled)
			mStopHandled = true;
		else
			return;
		
		Logger.D("MidaraBannerActivity::onStop()");	
		
		// Finishes the activity even when it was stopped by being sent to the background.
		stopActivity();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Nothing is reported if the activity is destroyed without onStop having run first.
		if(mStopHandled)
		{
			if(mPerformAction)
			{
				Logger.D("MidaraBannerActivity::onDestroy() performing action!");	
				MidaraAds.sListener.onAction();
			}
			else
			{
				Logger.D("MidaraBannerActivity::onDestroy() (no action)");
			}
			
			MidaraAds.sListener.onClose();
		}
	}

	@Override
	public void onBackPressed() 
	{
		Logger.D("MidaraBannerActivity::onBackPressed()");
		stopActivity();
	}
}
