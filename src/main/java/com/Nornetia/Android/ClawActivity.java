/*
 * Hosts the native engine. onCreate registers for storage broadcasts and sets the screen size so
 * it matches the requested orientation. It then creates the engine through native calls. Next it
 * either shows an expansion-file download screen, driven by the IDownloaderClient callbacks, or
 * builds the GL surface view at once. Lifecycle callbacks tell the add-ons through
 * ClawActivityCommon and feed Pause and Resume. Those two combine the pause-event flag and the
 * window-focus flag, so the engine stops when either one is lost and restarts only when both are
 * back. Static helpers switch the accelerometer, the rotation sensor and the gamepad on and off
 * and send their events to the GL view. The native libraries load in the static initializer.
 */
package com.Nornetia.Android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ClawActivity extends ClawActivityBase implements IDownloaderClient 
{
	/**
	 * The download views below are looked up only in the download branch of onCreate, and are null
	 * when the GL view is built straight away. The download callbacks use them without checks.
	 */
	private ProgressBar mPB;

    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;

    private View mDashboard;
    private View mCellMessage;

    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    /**
     * Matches the pause button's label. The click handler reads it to choose between continue and
     * pause, then flips it.
     */
    private boolean mStatePaused;
    
    private TextView mProgressErrorMsg;

    /**
     * Set in onServiceConnected. The button handlers call it, so they depend on the service having
     * connected first.
     */
    private IDownloaderService mRemoteService;

    /**
     * Non-null only when a download was started. onResume and onStop test it before they connect
     * or disconnect the client.
     */
    private IStub mDownloaderClientStub;

    private void setButtonPausedState(boolean paused) 
    {
        // Stores the state, then labels the button with the action it will do next: Resume while
        // paused, Pause otherwise.
        mStatePaused = paused;
        int stringResourceID = paused ? ClawConfig.dlTextButtonResume() : ClawConfig.dlTextButtonPause();
        mPauseButton.setText(stringResourceID);
    }
    
	/**
	 * Display size read in onCreate, swapped when needed so it agrees with the requested
	 * orientation.
	 */
	public static int initWidth,
					  initHeight;
	
	/**
	 * Static so that the static sensor and gamepad helpers can register it as their listener. It
	 * is assigned only in initGLView.
	 */
	private static ClawGLSurfaceView mGLView;
	
	/**
	 * True while the window has focus. Pause and Resume combine it with mPauseEvent.
	 */
	private boolean mFocusEvent;
	/**
	 * True between onPause and onResume. A pause event alone is enough to trigger Pause.
	 */
	private boolean mPauseEvent;
    public static long mPackageTimeStamp;
    public static int mFlags;
    /**
     * Guard so that nativeFinish runs once, whether finish() or onDestroy comes first.
     */
    protected volatile boolean mCalledFinish = false;
    
    /**
     * Set once the GL view exists. Every use of mGLView in the lifecycle and key handlers is gated
     * on it.
     */
    public static boolean mInitialized = false;
    public static boolean mFocus = false;
	
    /**
     * Render-surface flags, filled from the engine right after nativeCreate.
     */
    public static int CLAW_AF_DGL_Z_BUFFER = 0;
	public static int CLAW_AF_MULTISAMPLE = 0;
    public static int CLAW_AF_STENCIL = 0;
    
    /**
     * Read by SetupSharedContext and ReleaseSharedContext. This class never assigns them.
     */
    public static EGL10 mEGL10 = null;
	public static EGLContext mSharedCtx = null;
	public static EGLDisplay mEGLDisplay = null;
	
	public static Sensor mSensorFusion = null;
	public static Sensor mSensorAccelerometer = null;
	
    private static AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;
    private static InputManager.InputDeviceListener mGamepadListener = null;
    private static ExternalStorageBroadcastReceiver mExternalStorageReceiver = null;
	
	// Extensions for use with AddOns
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) 
	{
        // Runs the base handling before the nav bar update and the result dispatch below.
        super.onActivityResult(requestCode,resultCode,data);
        
    	// Make the nav bar disappear again
        ClawActivityCommon.UpdateStatusBarVisibility();
    	
        // Returning from the video view
    	if(requestCode==ClawActivityCommon.ChildActivity.VIDEO_VIEW.ordinal())
    	{
    		// Request codes are ChildActivity ordinals. The video result only clears the playing
    		// flag; any other code is passed on to the add-ons.
    		Log.d("ClawActivity", "Movie stopped");
	    	ClawActivityCommon.mMoviePlaying = false;
    	}
	    else
	    {
	    	ClawActivityCommon.DispatchActivityResult(requestCode, resultCode, data);
	    }
	}
	
    @Override
    public void finish()
    {
    	// The base finish runs first, and the engine is told only on the first call.
    	super.finish();
    	
        if(!mCalledFinish)
        {
	    	mCalledFinish = true;	    	
	    	nativeFinish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        Log.d("Device name", Build.MODEL );
        
		// Starts unpaused with focus assumed, so Pause does nothing until onPause or a focus loss
		// happens.
		mPauseEvent = false;
		mFocusEvent = true;
		
	    // Startup and the native context hand-off run before super.onCreate, so both happen before
	    // anything the base class does on creation.
	    ClawActivityCommon.OnStartup(this);

		// Hand the activity to the native side
		nativeSetContext(ClawActivityCommon.mActivity);

        super.onCreate(savedInstanceState);
			
        ClawActivityCommon.mAssetManager = getAssets();

    	// Keep the soft keyboard hidden
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	
    	/* local scope for the try-catch block */
    	{
			// Any exception in storage setup is rethrown unchecked, which aborts creation.
			try {				
				ClawActivityCommon.mFilesDir = getFilesDir();
				Log.d(getClass().getName(), "files dir: " + ClawActivityCommon.mFilesDir);
				
                // Watches mount, unmount, eject and removal broadcasts. The file data scheme is
                // required because these media intents carry a file URI, and a filter without that
                // scheme would not match them.
                mExternalStorageReceiver = new ExternalStorageBroadcastReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                filter.addDataScheme("file");
                this.registerReceiver(mExternalStorageReceiver, filter);
                // Passing false works out the storage paths at startup without notifying the
                // engine.
                onExternalStorageChanged(false);
			} 
			catch(Exception exception) {
	        	throw new RuntimeException(exception);
			} 
    	}

		// Set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Remove the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Create audio stuff
        mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                Log.d("ClawActivity", "onAudioFocusChange: " + Integer.toString(focusChange));
                // Gain codes are positive and loss codes are negative, so this reports focus for
                // any gain, including transient ones, and no focus for any loss.
                ClawActivity.nativeAudioFocusChange(focusChange >= AudioManager.AUDIOFOCUS_GAIN);
            }
        };
        // Allow volume control at all time
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Set up the sensors
        ClawActivityCommon.mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); 
        
        // Set up the gamepad
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The input manager is fetched only on API 16 and above. Below that it stays unset,
            // and EnableGamepad returns early there.
            Log.d("ClawActivity","Create input manager");        	
	        ClawActivityCommon.mInputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
        }
        
        // Determine screen size
        Display display = getWindowManager().getDefaultDisplay();
        initWidth = display.getWidth();
        initHeight = display.getHeight();
        boolean flippedScreenSize = false;
        
        // Only the explicit landscape and portrait requests are checked. Other orientation values
        // keep the size exactly as the display reports it.
        switch(getRequestedOrientation()) 
        {
        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
        case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            // Example: the display reports 1080x1920 while landscape is requested, so the size
            // becomes 1920x1080.
            if(initWidth<initHeight)
            	flippedScreenSize = true;
            break;
            
        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:    
        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
        case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:          
            if(initWidth>initHeight)
            	flippedScreenSize = true;
            break;
        }
        
        if(flippedScreenSize)
        {
        	initWidth = display.getHeight();
        	initHeight = display.getWidth();
        	Log.d("ClawActivity","Detected flipped screen size during init, resetting to " + Integer.toString(initWidth) + "x" + Integer.toString(initHeight));
        }

        // Create the engine        
        mFlags = nativeCreate();
        
        // These queries come after nativeCreate, so they read the flags of the engine that was
        // just created.
        CLAW_AF_DGL_Z_BUFFER = nativeGetZBufferFlag();
        CLAW_AF_MULTISAMPLE = nativeGetMultisamplingFlag();
        CLAW_AF_STENCIL = nativeGetStencilFlag();
        
        try
        {
        	// Example result: <external storage>/Android/obb/com.Nornetia.Android/ for this
        	// package.
        	String mainFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + 
                    "/Android/obb/" + getPackageName() + "/";
        	
        	// A leading dot plus the package name plus .obb, e.g. .com.Nornetia.Android.obb.
        	String mainFileName = "." + getPackageName() + ".obb";

        	// The engine decides whether the expansion file must be fetched, given where it
        	// expects the file to be.
        	boolean showZipActivity = nativeDownloader(mainFileDir,mainFileName);
        
	        // If we need to show the download activity
	        if(showZipActivity)
	        {
	            // Build an intent that we'll use to start the main activity if the download is already complete
	            Intent launchIntent = new Intent(this,ClawActivity.class);
	            // The downloader service uses this pending intent to bring the activity back.
	            // CLEAR_TOP reuses an existing instance instead of stacking a new one, and
	            // FLAG_UPDATE_CURRENT refreshes any matching pending intent.
	            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            PendingIntent pendingIntent = PendingIntent.getActivity(this,0,launchIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	        	
	            // Try to start the download
	            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,pendingIntent,ClawDownloaderService.class);
	            
	            // Download required, show the downloader UI
	            if(startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
	            {        	            
		            // The stub is created here but connected only in onResume and disconnected in
		            // onStop.
		            mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,ClawDownloaderService.class);
		            // The download layout replaces any content. The GL view is built later, when
		            // STATE_COMPLETED arrives.
		            setContentView(ClawConfig.dlMainLayout());
		            
		            mPB = (ProgressBar)findViewById(ClawConfig.dlProgressBar());
		            mStatusText = (TextView) findViewById(ClawConfig.dlStatusText());
		            mProgressErrorMsg = (TextView) findViewById(ClawConfig.dlProgressErrorMsg());
		            
		            mProgressFraction = (TextView)findViewById(ClawConfig.dlProgressAsFraction());
		            mProgressPercent = (TextView)findViewById(ClawConfig.dlProgressAsPercentage());
		            mAverageSpeed = (TextView) findViewById(ClawConfig.dlProgressAverageSpeed());
		            mTimeRemaining = (TextView) findViewById(ClawConfig.dlProgressTimeRemaining());
		            mDashboard = findViewById(ClawConfig.dlDownloaderDashboard());
		            mCellMessage = findViewById(ClawConfig.dlApproveCellular());
		            mPauseButton = (Button) findViewById(ClawConfig.dlPauseButton());
		            mWiFiSettingsButton = (Button) findViewById(ClawConfig.dlWifiSettingsButton());
		
		            mPauseButton.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View view) 
		                {
		                    // Uses the locally tracked state rather than asking the service which
		                    // state it is in.
		                    if (mStatePaused) 
		                    {
		                        mRemoteService.requestContinueDownload();
		                    } 
		                    else 
		                    {
		                        mRemoteService.requestPauseDownload();
		                    }
		                    
		                    // Clears the error shown for STATE_FAILED_FETCHING_URL once the user
		                    // acts.
		                    mProgressErrorMsg.setVisibility(View.GONE);
		                    
		                    // The label flips at once, and the next state callback overwrites it
		                    // with the service's own state.
		                    setButtonPausedState(!mStatePaused);
		                }
		            });
		
		            mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() 
		            {
		                public void onClick(View v) 
		                {
		                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		                }
		            });
		
		            Button resumeOnCell = (Button) findViewById(ClawConfig.dlResumeOverCellular());
		            resumeOnCell.setOnClickListener(new View.OnClickListener() 
		            {
		                public void onClick(View view) 
		                {
		                    // Allows the download over cellular and resumes it, then hides the
		                    // prompt shown for the cellular-permission states.
		                    mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		                    mRemoteService.requestContinueDownload();
		                    mCellMessage.setVisibility(View.GONE);
		                }
		            });
	            }	            
	            else
	            {
	            	// The service reports that nothing is needed, so the game view is built
	            	// straight away.
	            	initGLView();
	            }
	        }
	        else
	        {
	        	initGLView();
	        }
        }
        catch(PackageManager.NameNotFoundException e)
        {
        	// If the package lookup fails during the download check, the game starts without it.
        	initGLView();
        }
        
        // Notify AddOns
        ClawActivityCommon.DispatchActivityCreate();
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterReceiver(mExternalStorageReceiver);
        
        // Release audio focus
        if(mAudioFocusChangeListener!=null)
        {
            // The listener was created in onCreate, so this null check fails only if creation
            // stopped before that point.
            AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            if(am!=null) 
            {
                am.abandonAudioFocus(mAudioFocusChangeListener);
            }
        }
        
        // Notify engine
        if(!mCalledFinish)
        {
	        mCalledFinish = true;
	        // Covers destruction without a prior finish() call.
	        nativeFinish();
        }
        
        // Notify AddOns
        ClawActivityCommon.DispatchActivityDestroy();
    }
    
    @Override
    protected void onPause() 
    {
        // Pause glSurfaceView
        super.onPause();  
        if(mInitialized)
        {
            // The GL view pauses before the engine systems, and only if it exists.
            mGLView.onPause();        
        }   
        
        // Pause all systems
        mPauseEvent = true;
        // onPause sets the flag and then pauses unconditionally, whatever the focus state.
        Pause();
        
        // Notify AddOns
        ClawActivityCommon.DispatchActivityPause();
    }

    @Override
    protected void onResume() 
    {       
        if(mDownloaderClientStub != null) 
        {
            // The client reconnects before the base onResume, so download updates resume along
            // with the activity.
            mDownloaderClientStub.connect(this);
        }
        
        // Resume glSurfaceView
        super.onResume();	
        if(mInitialized)
        {
            mGLView.onResume();
        }
        
        // Acquire audio focus
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if(am!=null)
        {
            // Focus is requested on each start and each resume. The grant result, not the
            // listener, sets the engine's audio state at this point.
            int afGranted = am.requestAudioFocus(mAudioFocusChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
            Log.d("ClawActivity", "onResume: AudioFocus granted = " + Integer.toString(afGranted));
            ClawActivity.nativeAudioFocusChange(afGranted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
        
        // Resume all systems
        mPauseEvent = false;
        // Resume still needs window focus. If focus returns later, onWindowFocusChanged completes
        // the resume.
        Resume();
        
        // Notify AddOns
        ClawActivityCommon.DispatchActivityResume();
    }
    
    @Override 
    protected void onStop() 
    {
        if(mDownloaderClientStub != null) 
        {
            // The client disconnects while stopped. The stub stays in place for the next onResume.
            mDownloaderClientStub.disconnect(this);
        }
        
        // Notify AddOns
        ClawActivityCommon.DispatchActivityStop();
        
    	// Add-ons hear of the stop before the base class handles it.
    	super.onStop();
    }
    
    @Override
    protected void onStart()
    {
        // Acquire audio focus
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if(am!=null)
        {
            int afGranted = am.requestAudioFocus(mAudioFocusChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
            Log.d("ClawActivity", "onStart: AudioFocus granted = " + Integer.toString(afGranted));            
            ClawActivity.nativeAudioFocusChange(afGranted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
     
        // Notify AddOns
        ClawActivityCommon.DispatchActivityStart();

    	// Audio focus and the add-on notice come before the base onStart.
    	super.onStart();
    }
    
    @Override
    protected void onRestart()
    {
        // Notify AddOns
        ClawActivityCommon.DispatchActivityRestart();

    	// Add-ons are notified before the base onRestart runs.
    	super.onRestart();
    }
    
    /**
     * Called from onCreate when no download is needed, and from onDownloadStateChanged when one
     * finishes. The GL view fills a new RelativeLayout that is shared through ClawActivityCommon.
     */
    private void initGLView()
    {
        // Create the GLSurfaceView
        mGLView = new ClawGLSurfaceView(this);

        // Set the static reference
        ClawActivityCommon.mLayout = new RelativeLayout(this);
        ClawActivityCommon.mLayout.addView(mGLView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        setContentView(ClawActivityCommon.mLayout);
        // Set last, so the lifecycle and key handlers touch mGLView only once it is attached.
        mInitialized = true;
    }
    
    private void Pause()
    {
        // Runs on a pause event or on a focus loss, and the mPause guard makes a second trigger a
        // no-op.
        if((mPauseEvent || !mFocusEvent) && !ClawActivityCommon.mPause)
        {
            if(mInitialized)
            {
            	mGLView.pause();	        
            }
            
            // Disable the sensor, remembering it was enabled
            if(ClawActivityCommon.mAccelerometerEnabled)
            {
            	// Disable clears the enabled flag, so it is set back to true to record for Resume
            	// that the accelerometer should be turned back on.
            	DisableAccelerometer();
            	ClawActivityCommon.mAccelerometerEnabled = true;        	
            }
            
            // Disable the sensor, remembering it was enabled
            if(ClawActivityCommon.mSensorFusionEnabled)
            {
            	DisableSensorFusion();
            	ClawActivityCommon.mSensorFusionEnabled = true;        	
            }
            
            // Disable the gamepad, remembering it was enabled
            if(ClawActivityCommon.mGamepadEnabled)
            {
            	DisableGamepad();
            	ClawActivityCommon.mGamepadEnabled = true;
            }
            
            // Releases the screen wake lock while paused.
            ClawActivityCommon.EnableWakeLock(false);
            
            ClawActivityCommon.mPause = true;
        }
    }
    
    private void Resume()
    {
        // If we have focus, and are currently paused
    	if(mFocusEvent && !mPauseEvent &&ClawActivityCommon.mPause)
        {
        	if(mInitialized)
        	{
        	    mGLView.resume();        	        
        	}
            
            // Enable the accelerometer
            if(ClawActivityCommon.mAccelerometerEnabled)
            {
            	// Enable does nothing while the flag is set, so the remembered true is cleared
            	// first.
            	ClawActivityCommon.mAccelerometerEnabled = false;        	
            	EnableAccelerometer();
            }
            
            // Enable the sensor fusion
            if(ClawActivityCommon.mSensorFusionEnabled)
            {
            	ClawActivityCommon.mSensorFusionEnabled = false;
            	EnableSensorFusion();
            }
            
            // Enable the gamepad
            if(ClawActivityCommon.mGamepadEnabled)
            {
            	ClawActivityCommon.mGamepadEnabled = false;
            	EnableGamepad();
            }
            
            // Keep the screen awake again
            ClawActivityCommon.EnableWakeLock(true);
            
            ClawActivityCommon.mPause = false;        	
	    }
    }    
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
		
		// Track the focus state
        mFocus = hasFocus;
        // mFocus is public and static for outside readers; mFocusEvent feeds Pause and Resume.
        mFocusEvent = hasFocus;

        // Call through
        if(hasFocus)
        {
        	Resume();
        }
        else
        {
        	Pause();
        }
    }
	
    // Handle control keys
    public boolean onKeyUp(int keyCode,KeyEvent event)
    {   
        // Do not process these events
        if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || ClawActivityCommon.mKbOpen)
        {
            // Returning false leaves volume keys, and keys typed while the soft keyboard is open,
            // to the default handling.
            return false;
        }

        // Swap the confirm and back keys on devices with reversed X/O keys
        if(ClawActivityCommon.mIsOXKeysSwapped)
        {
            // Example: Alt+BACK becomes DPAD_CENTER, DPAD_CENTER becomes BACK, and a plain BACK is
            // left as it is.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isAltPressed())
            {
                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                keyCode = KeyEvent.KEYCODE_BACK;
            }
        }

        // Forward the key to the GL view
        if(mInitialized)
        {
            // 0 marks a key release here; onKeyDown passes 1 for a press.
            mGLView.keyEvent(0,keyCode);            
        }
            
        // The key is consumed even before the GL view exists, so the system does not act on it.
        return true;
    }

    // Handle control keys
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        // Do not process these events
        if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || ClawActivityCommon.mKbOpen)
        {
            return false;
        }

        // Swap the confirm and back keys on devices with reversed X/O keys
        if(ClawActivityCommon.mIsOXKeysSwapped)
        {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isAltPressed())
            {
                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                keyCode = KeyEvent.KEYCODE_BACK;
            }
        }
        
        // Forward the key to the GL view
        if(mInitialized)
        {
           	mGLView.keyEvent(1,keyCode);        	
        }
        
        return true;        
    }   
    
    public void onExternalStorageChanged(boolean mediaInserted)
    {
    	// External storage counts as available only in the mounted state. A read-only mount does
    	// not count.
    	ClawActivityCommon.mExternalAvailable = Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );

    	if (ClawActivityCommon.mExternalAvailable) {
			// App-specific directory on external storage, with a trailing slash.
			ClawActivityCommon.mExternalDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
					"/Android/data/" + getPackageName() + "/files/";
			Log.d(getClass().getName(), "external dir: " + ClawActivityCommon.mExternalDir);
    	}
    	else {
			Log.d(getClass().getName(), "SD card not available or not writable");    		
    	}

    	if (mediaInserted) {
    		// The startup call passes false, so the engine hears only about changes reported
    		// through this parameter.
    		nativeExternalStorageChange(ClawActivityCommon.mExternalAvailable);
    	}
    }

    public static void EnableAccelerometer()
    {
    	Log.d("ClawActivity","EnableAccelerometer");
    	// Enable the sensor
		if(!ClawActivityCommon.mAccelerometerEnabled)
		{			
	    	// Only the first accelerometer listed is used, and its events go to the GL view at
	    	// game rate.
	    	List<Sensor> accelerometers = ClawActivityCommon.mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			Log.d("ClawActivity","detected " + accelerometers.size() + " accelerometer(s)");
	    	if(accelerometers.size()>0)
	    	{
	    		// Use the first accelerometer
	    		mSensorAccelerometer = accelerometers.get(0);
	    		ClawActivityCommon.mSensorManager.registerListener(mGLView,mSensorAccelerometer,SensorManager.SENSOR_DELAY_GAME);
	    	}
	    	
			// The flag is set even when no accelerometer exists, which stops repeated lookups.
			ClawActivityCommon.mAccelerometerEnabled = true;
		}
    }
    
    public static void DisableAccelerometer()
    {
    	Log.d("ClawActivity","DisableAccelerometer");
		// Disable the sensor
		if(ClawActivityCommon.mAccelerometerEnabled)
		{						
        	// Unregisters the sensor it stored earlier, then clears it.
        	ClawActivityCommon.mSensorManager.unregisterListener(mGLView,mSensorAccelerometer);
			ClawActivityCommon.mAccelerometerEnabled = false;
			mSensorAccelerometer = null;
		}
    }

    public static void EnableSensorFusion()
    {
    	Log.d("ClawActivity","EnableSensorFusion");
		// Enable the sensor
		if(!ClawActivityCommon.mSensorFusionEnabled)
		{			
			// Uses the device's default rotation-vector sensor. The enabled flag is set whatever
			// that lookup returns.
			mSensorFusion = ClawActivityCommon.mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	    	ClawActivityCommon.mSensorManager.registerListener(mGLView,mSensorFusion,SensorManager.SENSOR_DELAY_GAME);
	    	ClawActivityCommon.mSensorFusionEnabled = true;
		}
    }

    public static void DisableSensorFusion()
    {
    	Log.d("ClawActivity","DisableSensorFusion");
		// Disable the sensor
		if(ClawActivityCommon.mSensorFusionEnabled)
		{						
        	// Unregisters the rotation sensor stored by EnableSensorFusion, then clears it.
        	ClawActivityCommon.mSensorManager.unregisterListener(mGLView,mSensorFusion);
			ClawActivityCommon.mSensorFusionEnabled = false;
			mSensorFusion = null;
		}
    }
    
    /**
     * Returns true only when this call finds a joystick-class device. If a gamepad is already
     * enabled it skips the search and returns false.
     */
    public static boolean EnableGamepad()
    {
    	Log.d("ClawActivity","EnableGamepad");
    	// Gamepad support requires API 16
    	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
    	{
    		return false;
    	}
    	
    	// Only enumerate if not already enabled
    	boolean foundGamepad = false;
		if(!ClawActivityCommon.mGamepadEnabled)
		{		
			// Captured here so that the UI-thread task can unregister the listener that is being
			// replaced.
			final InputManager.InputDeviceListener earlierListener = mGamepadListener;
			mGamepadListener = new InputManager.InputDeviceListener() {
				@Override
				public void onInputDeviceAdded(int deviceId) 
				{		
					// A newly added device reruns the search, which does nothing while a gamepad
					// is still enabled.
					ClawActivity.EnableGamepad();
				}
			
				@Override
				public void onInputDeviceChanged(int deviceId) 
				{
				}
			
				@Override
				public void onInputDeviceRemoved(int deviceId) 
				{
					// Removal of any input device drops the current gamepad. The next device added
					// searches again.
					ClawActivity.DisableGamepad();
				}
			};
			
			// Registration is posted to the UI thread with a null handler, so device callbacks
			// arrive on that thread's looper. The earlier listener is dropped first, so at most one
			// is registered.
			ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
				public void run() 
				{
					if(earlierListener != null)
						ClawActivityCommon.mInputManager.unregisterInputDeviceListener(earlierListener);
					ClawActivityCommon.mInputManager.registerInputDeviceListener(mGamepadListener, null);
				}    	        	
			});
						
			// This search runs on the calling thread, possibly before the posted registration
			// above has run.
			int deviceIds[] = ClawActivityCommon.mInputManager.getInputDeviceIds();
			Log.d("ClawActivity","Enumerating " + deviceIds.length + " input devices");
			
			// Loop through devices looking for a gamepad
			for(int i = 0;i<deviceIds.length;i++) 
			{
				InputDevice device = ClawActivityCommon.mInputManager.getInputDevice(deviceIds[i]);
				
				if(device!=null) 
				{
					int sources = device.getSources();
					// Sources are logged as a zero-padded hex mask, e.g. 0x01000010 for a
					// joystick.
					Log.d("ClawActivity","Device " + i + ": " + device.getDescriptor() + ", src: " + String.format("%0#10x",sources) + ", name: " + device.getName());
					
					// Use the first joystick-class device as the gamepad
					if(!foundGamepad && (sources & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK) 
					{
						Log.d("ClawActivity","Found gamepad device!");
						// The class test keeps only devices with the joystick class bit set. The
						// first match becomes the gamepad, and later matches are only logged.
						ClawActivityCommon.mGamepadEnabled = true;
						ClawActivityCommon.mGamepad = new ClawInputDevice(device,deviceIds[i]);
						foundGamepad = true;
					}
				}
			}
		}
		return foundGamepad;
    }
    
    public static void DisableGamepad()
    {
    	Log.d("ClawActivity","DisableGamepad");
		// Disable the gamepad
		if(ClawActivityCommon.mGamepadEnabled)
		{				
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			{		
				// The listener is unregistered on the UI thread, the same thread where it was
				// registered. The field keeps the old reference, and the next EnableGamepad
				// unregisters it again.
				ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
					public void run() 
					{
						ClawActivityCommon.mInputManager.unregisterInputDeviceListener(mGamepadListener);
					}    	        	
				});					
			}
			
			// The state clears at once on the calling thread, before the posted unregister runs.
			ClawActivityCommon.mGamepadEnabled = false;
			ClawActivityCommon.mGamepad = null;
		}
    }    
    
    public static boolean IsGamepadEnabled()
    {
    	// Reports the shared flag. While paused this reads true for a gamepad that Pause switched
    	// off and will restore.
    	return ClawActivityCommon.mGamepadEnabled;
    }
    
    public static void SetupSharedContext()
    {
    	// Binds the shared context to the calling thread with no draw or read surface.
    	mEGL10.eglMakeCurrent(mEGLDisplay,EGL10.EGL_NO_SURFACE,EGL10.EGL_NO_SURFACE,mSharedCtx);
    }
    
    public static void ReleaseSharedContext()
    {
    	// Unbinds any context from the calling thread on the same display.
    	mEGL10.eglMakeCurrent(mEGLDisplay,EGL10.EGL_NO_SURFACE,EGL10.EGL_NO_SURFACE,EGL10.EGL_NO_CONTEXT);
    }
    
	// Native engine interface
    private static native void nativeAudioFocusChange(boolean hasFocus);
	/**
	 * The result is kept in mFlags.
	 */
	private static native int nativeCreate();
	private static native void nativeFinish();
	private static native int nativeGetZBufferFlag();
	private static native int nativeGetMultisamplingFlag();
	private static native int nativeGetStencilFlag();	
	private static native void nativeExternalStorageChange(boolean externalAvailable);
	/**
	 * Returns true when the expansion file has to be fetched before the game can start.
	 */
	private static native boolean nativeDownloader(final String mDefaultFilePath,final String mMainFileName);
	private static native void nativeSetContext(Object context);
	
	// Load the native libraries
    static 
    {
        // The shared C++ runtime loads first, so it is already present when the app library loads.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("ClawApp");
    }
	
	// Download Activity
	@Override
	public void onDownloadStateChanged(int newState) 
	{
        // The dashboard shows unless a case hides it. paused and indeterminate have no defaults,
        // so every case that falls through to the updates below sets both.
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean kill = false;
        boolean paused;
        boolean indeterminate;

        switch (newState) 
        {
            case IDownloaderClient.STATE_IDLE:
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                showDashboard = true;
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                // Failure states hide the dashboard and then end the process below.
                kill = true;
                break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                paused = true;
                indeterminate = true;
                // Shows the error text but leaves the dashboard visible. The pause button handler
                // hides it again.
                mProgressErrorMsg.setVisibility(View.VISIBLE);
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                
                break;
            case IDownloaderClient.STATE_COMPLETED:
            	// The game view replaces the download layout. The return skips the dashboard and
            	// progress updates that follow.
            	initGLView();
            	
                return;
            default:
                // Unlisted states show the dashboard as paused with indeterminate progress.
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }

        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        
        // Visibility is set only when it changes.
        if (mDashboard.getVisibility() != newDashboardVisibility) 
        {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        
        int cellVisibility = showCellMessage ? View.VISIBLE : View.GONE;

        if (mCellMessage.getVisibility() != cellVisibility) 
        {
            mCellMessage.setVisibility(cellVisibility);
        }

        if(kill)
        {
    		// Exits before the progress bar and button are updated, so the visibility changes
    		// above are the last UI changes made.
    		System.exit(0); // Exit the app
        }
        
        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) 
	{
		// The speed and remaining-time strings come from the downloader helpers and are placed
		// into the configured format resources.
		mAverageSpeed.setText(getString(ClawConfig.dlKBps(), Helpers.getSpeedString(progress.mCurrentSpeed)));
		
		mTimeRemaining.setText(getString(ClawConfig.dlTimeRemaining(), Helpers.getTimeRemaining(progress.mTimeRemaining)));
		
		// Byte counts are divided by 256 so they fit ProgressBar's int range. Example: 3 GiB,
		// which is 3221225472 bytes, becomes 12582912.
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		// The percentage is computed from the full long values. Example: 512 MiB of 2048 MiB gives
		// 25%.
		mProgressPercent.setText( Long.toString(progress.mOverallProgress
				* 100 / progress.mOverallTotal) + "%" );
		mProgressFraction.setText(Helpers.getDownloadProgressString
				(progress.mOverallProgress, progress.mOverallTotal));
	}

    @Override
    public void onServiceConnected(Messenger messenger) 
    {
        // Wraps the service messenger in a proxy, then hands over the client messenger so that the
        // service can send state and progress updates.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }	
}
