/*
 * Static bridge between the running ClawActivity and native code. OnStartup stores the activity
 * and must run before any method that uses mActivity, since those methods reach system services
 * and views through it. The class passes activity results and lifecycle events to weakly held
 * listeners, and keeps the requested screen orientation in step with the system auto-rotate
 * setting. It also manages a hidden EditText whose text, Enter presses and soft-keyboard area are
 * reported through native callbacks. OpenKb, SetKbText and SetKbEditLayout post work to the UI
 * thread and block their caller until it finishes; the other helpers cover the wake lock, status
 * bar, clipboard, vibration, movies, asset descriptors and device queries.
 */
package com.Nornetia.Android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.text.method.TextKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ClawActivityCommon {
	/**
	 * Assigned by OnStartup; most methods below dereference it without a null check, so they fail
	 * if called before startup.
	 */
	public static ClawActivity mActivity = null;
	/**
	 * Parent view for the hidden EditText; OpenKb, CloseKb and the layout listener use it, so it
	 * must be set before OpenKb.
	 */
	public static RelativeLayout mLayout;
	/**
	 * FillAndroidFD looks up asset descriptors through this manager, so it must be set before that
	 * call.
	 */
	public static AssetManager mAssetManager = null;
	public static File mFilesDir;
	public static String mExternalDir;
	public static boolean mExternalAvailable = false;
	public static SensorManager mSensorManager;
	public static boolean mAccelerometerEnabled = false;
	public static boolean mSensorFusionEnabled = false;
	public static boolean mGamepadEnabled = false;
	public static WakeLock mWakeLock;
	public static boolean mMoviePlaying = false;
	public static Account[] mAccounts = null;
	public static boolean mPause = false;
	/**
	 * Set during OnStartup when any input device's key map labels DPAD_CENTER with
	 * DEFAULT_O_BUTTON_LABEL; IsOXKeysSwapped reports it.
	 */
	public static boolean mIsOXKeysSwapped = false;
	/**
	 * Starts true to match OnStartup acquiring the wake lock; PreventDimming compares against it
	 * to act only on a change.
	 */
	public static boolean mPreventDimming = true;
	public static boolean mHideStatusBar = false;
	public static InputManager mInputManager = null;
	public static ClawInputDevice mGamepad = null;
	/**
	 * Tracks whether the soft keyboard covers part of the window; the layout listener sets it from
	 * the height difference, and CloseKb clears it.
	 */
	public static boolean mKbOpen = false;
	/**
	 * Records whether the activity already requested an orientation other than UNSPECIFIED when
	 * OnStartup ran.
	 */
	public static boolean mFixedOrientation = false;
	/**
	 * DEFAULT turns orientation simulation off; the USER_ values choose portrait or landscape for
	 * SimulateUserOrientation.
	 */
	public enum Orientation
	{
		DEFAULT, USER_LANDSCAPE, USER_PORTRAIT
	}

	private static Orientation mOrientation = Orientation.DEFAULT;

	/**
	 * Each constant's ordinal is used as a startActivityForResult request code, so VIDEO_VIEW is
	 * request code 0.
	 */
	public enum ChildActivity
	{
		VIDEO_VIEW
	}

	/**
	 * Only stores the choice; it takes effect at the next OnStartup or when the auto-rotate
	 * setting changes, so it should be set before OnStartup.
	 */
	public static void SetSimulateUserOrientation(Orientation orientation) {
		mOrientation = orientation;
	}

	/**
	 * Weak references let a listener be collected even while registered; cleared entries stay in
	 * the list and dispatch skips them.
	 */
	private static ArrayList<WeakReference<ClawActivityListener>> mListeners = new ArrayList<WeakReference<ClawActivityListener>>();

	public static void AddListener(ClawActivityListener listener) {
		// Adding the same listener twice registers it twice, so it gets each result twice.
		mListeners.add(new WeakReference<ClawActivityListener>(listener));
	}

	/**
	 * Compares by identity and removes every matching entry, duplicates included.
	 */
	public static void RemoveListener(ClawActivityListener listener) {
		Iterator<WeakReference<ClawActivityListener>> iter = mListeners.iterator();
		while (iter.hasNext()) {
			WeakReference<ClawActivityListener> wlistener = iter.next();
			if (wlistener.get() == listener) {
				iter.remove();
			}
		}
	}

    /**
     * Calls live listeners in registration order; a listener must not add or remove listeners
     * during dispatch, because changing the ArrayList while iterating it throws
     * ConcurrentModificationException.
     */
    public static void DispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (WeakReference<ClawActivityListener> wlistener : mListeners) {
            ClawActivityListener listener = wlistener.get();
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

	/**
	 * Lifecycle listeners follow the same weak-reference rules as mListeners: no strong hold, and
	 * cleared entries are skipped, not pruned.
	 */
	private static ArrayList<WeakReference<ClawActivityCycleListener>> mCycleListeners = new ArrayList<WeakReference<ClawActivityCycleListener>>();

	public static void AddCycleListener(ClawActivityCycleListener listener) {
		mCycleListeners.add(new WeakReference<ClawActivityCycleListener>(listener));
	}

	public static void RemoveCycleListener(ClawActivityCycleListener listener) {
		Iterator<WeakReference<ClawActivityCycleListener>> iter = mCycleListeners.iterator();
		while (iter.hasNext()) {
			WeakReference<ClawActivityCycleListener> wlistener = iter.next();
			if (wlistener.get() == listener) {
				iter.remove();
			}
		}
	}

	/**
	 * The Dispatch methods below each relay one activity lifecycle callback to every live cycle
	 * listener, in registration order.
	 */
	public static void DispatchActivityCreate()
	{
		for (WeakReference<ClawActivityCycleListener> wlistener : mCycleListeners) {
			ClawActivityCycleListener listener = wlistener.get();
			if (listener != null) {
				listener.onActivityCreate();
			}
		}
	}

	public static void DispatchActivityStart()
	{
		for (WeakReference<ClawActivityCycleListener> wlistener : mCycleListeners) {
			ClawActivityCycleListener listener = wlistener.get();
			if (listener != null) {
				listener.onActivityStart();
			}
		}
	}

	public static void DispatchActivityResume()
	{
		for (WeakReference<ClawActivityCycleListener> wlistener : mCycleListeners) {
			ClawActivityCycleListener listener = wlistener.get();
			if (listener != null) {
				listener.onActivityResume();
			}
		}
	}

	public static void DispatchActivityPause()
	{
		for (WeakReference<ClawActivityCycleListener> wlistener : mCycleListeners) {
			ClawActivityCycleListener listener = wlistener.get();
			if (listener != null) {
				listener.onActivityPause();
			}
		}
	}

	public static void DispatchActivityStop()
	{
		for (WeakReference<ClawActivityCycleListener> wlistener : mCycleListeners) {
			ClawActivityCycleListener listener = wlistener.get();
			if (listener != null) {
				listener.onActivityStop();
			}
		}
	}

	public static void DispatchActivityRestart()
	{
		for (WeakReference<ClawActivityCycleListener> wlistener : mCycleListeners) {
			ClawActivityCycleListener listener = wlistener.get();
			if (listener != null) {
				listener.onActivityRestart();
			}
		}
	}

	public static void DispatchActivityDestroy()
	{
		for (WeakReference<ClawActivityCycleListener> wlistener : mCycleListeners) {
			ClawActivityCycleListener listener = wlistener.get();
			if (listener != null) {
				listener.onActivityDestroy();
			}
		}
	}

	/**
	 * Observes the auto-rotate system setting, so a user toggling rotation lock re-applies the
	 * simulated orientation at once.
	 */
	private static ContentObserver contentObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			// The version check guards SimulateUserOrientation, which relies on
			// Display.getRotation from Gingerbread.
			if (mOrientation != Orientation.DEFAULT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				SimulateUserOrientation();
			}
		}
	};

	/**
	 * Chooses a fixed orientation matching mOrientation and the current rotation. ROTATION_0 and
	 * ROTATION_90 give the plain value, ROTATION_180 and ROTATION_270 the reversed one, and
	 * portrait or landscape comes from mOrientation. For example, ROTATION_180 with USER_LANDSCAPE
	 * gives REVERSE_LANDSCAPE. Both natural-orientation branches apply this same mapping.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static int getUserScreenOrientation()
	{
		int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		WindowManager winMan = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int rotation = winMan.getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		winMan.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) && height > width ||
				(rotation == Surface.ROTATION_90
						|| rotation == Surface.ROTATION_270) && width > height) {
			switch(rotation) {
				case Surface.ROTATION_0:
					if (mOrientation == Orientation.USER_PORTRAIT) {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					}
					else {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					}
					break;
				case Surface.ROTATION_90:
					if (mOrientation == Orientation.USER_PORTRAIT) {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					}
					else {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					}
					break;
				case Surface.ROTATION_180:
					if (mOrientation == Orientation.USER_PORTRAIT) {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					}
					else {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					}
					break;
				case Surface.ROTATION_270:
					if (mOrientation == Orientation.USER_PORTRAIT) {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					}
					else {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					}
					break;
				default:
					if (mOrientation == Orientation.USER_PORTRAIT) {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					}
					else {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					}
					break;
			}
		}
		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
			switch(rotation) {
				case Surface.ROTATION_0:
					if (mOrientation == Orientation.USER_PORTRAIT) {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					}
					else {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					}
					break;
				case Surface.ROTATION_90:
					if (mOrientation == Orientation.USER_PORTRAIT) {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					}
					else {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					}
					break;
				case Surface.ROTATION_180:
					if (mOrientation == Orientation.USER_PORTRAIT) {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					}
					else {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					}
					break;
				case Surface.ROTATION_270:
					if (mOrientation == Orientation.USER_PORTRAIT) {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					}
					else {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					}
					break;
				default:
					if (mOrientation == Orientation.USER_PORTRAIT) {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					}
					else {
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					}
					break;
			}    }
		return screenOrientation;
	}

	/**
	 * When auto-rotate is on (setting value 1), the sensor may flip within the chosen family. When
	 * it is off, the activity is locked to the one orientation computed from the current rotation.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void SimulateUserOrientation()
	{
		if (Settings.System.getInt(mActivity.getContentResolver(), 
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			mActivity.setRequestedOrientation(mOrientation == Orientation.USER_PORTRAIT ?
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT :
						ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			mActivity.setRequestedOrientation(getUserScreenOrientation());
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void OnStartup(Activity activity) {
		// Must come first: every later step, and most other methods in this class, reach the
		// system through mActivity.
		mActivity = (ClawActivity)activity;

		// The observer is registered before the first simulation, so later changes to the
		// auto-rotate setting re-run it.
		mActivity.getContentResolver().
		registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), 
				true, contentObserver);

		// Read before SimulateUserOrientation runs, so it reflects the orientation requested
		// before any simulation.
		mFixedOrientation = mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if (mOrientation != Orientation.DEFAULT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				SimulateUserOrientation();
			}
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Stops at the first device whose key map labels DPAD_CENTER with
			// DEFAULT_O_BUTTON_LABEL; if getDeviceIds returns null, the loop body never runs.
			int[] ids = InputDevice.getDeviceIds();
			for (int i = 0; ids != null && i < ids.length; ++i) {
				KeyCharacterMap kcm = KeyCharacterMap.load(ids[i]);
				if (kcm != null && DEFAULT_O_BUTTON_LABEL == kcm.getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER)) {
					mIsOXKeysSwapped = true;
					break;
				}
			}
		}
		if (ClawConfig.mGetAccounts) {
			AccountManager manager = AccountManager.get(mActivity);
			// Only Google-type accounts are kept; GetUserAccountsCount and GetUserAccount read
			// this array.
			mAccounts = manager.getAccountsByType("com.google");
		}
		PowerManager pm = (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright, and ACQUIRE_CAUSES_WAKEUP turns
		// it on if it is off when acquired.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Claw");
		// Not reference counted, so repeated acquire calls need only one release; EnableWakeLock
		// relies on this when it acquires again.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();
	}
	/**
	 * Returns false when no installed app can handle a VIEW intent for the URL, true once the
	 * activity start is requested.
	 */
	public static boolean OpenWebBrowser(String url) {
		Log.d("ClawActivityCommon", "OpenWebBrowser " + url);
		boolean ret = false;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(intent);
			ret = true;
		} catch (ActivityNotFoundException e) {
			Log.e("ClawActivityCommon", e.getMessage());
		}
		return ret;
	}
	/**
	 * The working flag stays true until run finishes on the UI thread. The waiting thread loops on
	 * it under the runnable's monitor, so a notify sent before it starts waiting is not lost.
	 */
	private abstract static class SynchronizedRunnable implements Runnable {
		public boolean working = true;
	}


	private static EditText mEdit = null;
	private static ViewTreeObserver.OnGlobalLayoutListener mEditListener = null;

	/**
	 * Replaces any open edit field and blocks the caller until the new one is built on the UI
	 * thread. The text argument must be non-null, because its length is read for the caret
	 * position. If called on the UI thread, runOnUiThread runs the work at once, so the wait loop
	 * finds working already false.
	 */
	public static void OpenKb(final String text, final int maxLength, final int keyboardType, final String hint) {
		if(mEdit != null) {
			// CloseKb posts its removal to the UI thread, and that post is queued before the setup
			// posted below, so the old field is gone before the new one is created.
			CloseKb();
		}
		SynchronizedRunnable runnable = new SynchronizedRunnable() {
			public void run() {
				mEditListener = new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						// r will be populated with the coordinates of your view that area still visible.
						mActivity.findViewById(android.R.id.content).getWindowVisibleDisplayFrame(r);
						int screenHeight = mActivity.findViewById(android.R.id.content).getRootView().getHeight();
						int heightDifference = screenHeight - (r.bottom - r.top);
						nativeSetVkbRect(0, r.bottom - r.top, r.right - r.left, heightDifference);
						mKbOpen = (heightDifference != 0);
					}   
				};
				mLayout.getViewTreeObserver().addOnGlobalLayoutListener(mEditListener);
				mEdit = new EditText(mActivity) {
					// Back is intercepted before the IME sees it: the keyboard is closed and the
					// event consumed, so Back does not also reach the activity.
					public boolean onKeyPreIme(int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							Log.d("ClawActivity", "Back key");
							CloseKb();
							return true;
						}
						return false;
					}
				};
				mLayout.addView(mEdit, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				//hide them from top left corner
				lp.setMargins(0, -1000, 0, 0);
				mEdit.setLayoutParams(lp);
				mEdit.setLines(1);
				mEdit.setHint(hint);
				mEdit.requestFocus();
				// DONE sets the Enter key action, and NO_EXTRACT_UI keeps the IME from covering
				// the screen with its own full-screen editor in landscape.
				int imeFlags = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
				mEdit.setImeOptions(imeFlags);

				mEdit.setKeyListener(QwertyKeyListener.getInstance(false, TextKeyListener.Capitalize.NONE));

				mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Pressing Enter is reported as a newline event and not as text, for both
						// DONE and UNSPECIFIED actions.
						if (actionId == EditorInfo.IME_ACTION_DONE ||
								actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
							nativeOnTextNewLine();
							return true;
						}
						return false;
					}
				});
				mEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						String str = s.toString();
						//remove all \n or \r before passing the text on
						String filteredString = str.replaceAll("\n", "").replaceAll("\r", "");
						if(str.endsWith("\n")) {
							nativeOnTextNewLine();
						}
						else {
							nativeOnText(filteredString);
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				});
				String defaultTxt = text;
				// A limit of zero or less means no length filter. For example, with text "hello"
				// and maxLength 3, the field starts with "hel", and the caret goes to position 3.
				if (maxLength > 0) {
					mEdit.setFilters(new InputFilter[] {
							new InputFilter.LengthFilter(maxLength)});
					if (text.length() > maxLength) {
						defaultTxt = text.substring(0, maxLength);
					}
				}
				int inputType = 524480;
				// Only keyboardType 2 changes the input type; every other value keeps the default.
				if(keyboardType == 2) {
					//numeric
					inputType = InputType.TYPE_CLASS_PHONE | InputType.TYPE_CLASS_TEXT;
				}
				mEdit.setInputType(inputType);
				mEdit.setText(defaultTxt, TextView.BufferType.EDITABLE);
				//need to move textpos to the end
				mEdit.setSelection(defaultTxt.length());
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEdit, 0);
				// Signals the waiting caller only after every setup step is done, so the caller
				// returns with the field ready.
				synchronized(this) {
					working = false;
					this.notify();
				}
			}
		};
		mActivity.runOnUiThread(runnable);
		synchronized(runnable) {
			while(runnable.working) {
				try {
					runnable.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}
	/**
	 * Decodes the bytes as UTF-8; if the charset were unsupported, the error is only logged and no
	 * keyboard opens.
	 */
	public static void OpenKb(final byte[] text, final int maxLength, final int keyboardType, final String hint) {
		try {
			ClawActivityCommon.OpenKb(new String(text, "UTF-8"), maxLength, keyboardType, hint);
		} catch (UnsupportedEncodingException e) {
			Log.d("ClawActivityCommon", "UnsupportedEncodingException");
			e.printStackTrace();
		}
	}

	/**
	 * Asynchronous, unlike OpenKb: it returns at once, and does nothing if no field is open when
	 * the UI thread runs it.
	 */
	public static void CloseKb() {
		Runnable runnable = new Runnable() {
			public void run() {
				if(mEdit != null) {
					InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
					mLayout.removeView(mEdit); 
					// The layout listener is detached here, together with the field, so it stops
					// reporting keyboard sizes; nativeSetVkbRect with zeros then tells native code
					// no keyboard area remains.
					mLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mEditListener);
					mEditListener = null;
					mEdit = null;
					nativeSetVkbRect(0, 0, 0, 0);
					mKbOpen = false;
					//refresh statusbar
					UpdateStatusBarVisibility();
				}
			}
		};
		mActivity.runOnUiThread(runnable);
	}

	public static void SetKbText(byte[] text) {
		try {
			ClawActivityCommon.SetKbText(new String(text, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.d("ClawActivityCommon", "UnsupportedEncodingException");
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing if no field is open at call time; mEdit is checked again on the UI thread
	 * because a pending CloseKb may clear it first.
	 */
	public static void SetKbText(final String text) {
		if(mEdit != null) {
			SynchronizedRunnable runnable = new SynchronizedRunnable() {
				public void run() {
					synchronized(this) {
						if(mEdit != null) {
							mEdit.setText(text, TextView.BufferType.EDITABLE);
							//need to move textpos to the end
							mEdit.setSelection(mEdit.length());
						}
						working = false;
						this.notify();
					}
				}
			};
			// The lock is taken before posting, so the UI thread cannot finish and notify until
			// this thread is waiting. When called on the UI thread, the run happens inline under
			// the same reentrant monitor.
			synchronized(runnable) {
				mActivity.runOnUiThread(runnable);
				while(runnable.working) {
					try {
						runnable.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * Positions the field by its top-left margins, in pixels, and styles it; like SetKbText, it
	 * blocks until applied and does nothing without an open field.
	 */
	public static void SetKbEditLayout(final int x, final int y, final int width, final int height, 
			final int bgColor, final int fontSize, final int fontColor, final String typeFaceName) {
		if(mEdit != null) {
			SynchronizedRunnable runnable = new SynchronizedRunnable() {
				public void run() {
					synchronized(this) {
						if(mEdit != null) {
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							lp.setMargins(x, y, 0, 0);
							mEdit.setPadding(0, 0, 0, 0);
							mEdit.setWidth(width);
							mEdit.setHeight(height);
							mEdit.setLayoutParams(lp);
							mEdit.setBackgroundColor(bgColor);
							// Typeface.create takes a family name; a name the system does not know
							// falls back to the default family.
							mEdit.setTypeface(Typeface.create(typeFaceName, Typeface.NORMAL));
							//font size in pixels
							mEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
							mEdit.setTextColor(fontColor);
						}
						working = false;
						this.notify();
					}
				}
			};
			synchronized(runnable) {
				mActivity.runOnUiThread(runnable);
				while(runnable.working) {
					try {
						runnable.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * Below Honeycomb, the text-only android.text.ClipboardManager is used; from Honeycomb on, the
	 * android.content one is used.
	 */
	public static void SetClipboard(String string) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboard.setText(string);
		}
		else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboard.setText(string);
		}
	}

	/**
	 * Returns null when the clipboard holds no text.
	 */
	public static String GetClipboard() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			if(clipboard.hasText())
			{
				return clipboard.getText().toString();
			}
		}
		else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			if (clipboard.hasText()) {
				return clipboard.getText().toString();
			}
		}
		return null;
	}

	/**
	 * Vibrates for the given number of milliseconds; the strength cannot be set.
	 */
	public static void StartVibra(int time) {
		Log.d("ClawActivityCommon", "StartVibra time: " + time + " ms, power: ignored");
		Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(time);
	}

	public static void StopVibra() {
		Log.d("ClawActivityCommon", "StopVibra");
		Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();
	}

	/**
	 * Acts only on a change, so repeated calls with the same value do not touch the wake lock.
	 */
	public static void PreventDimming(boolean prevent) {
		if(prevent != mPreventDimming) {
			mPreventDimming = prevent;
			ClawActivityCommon.EnableWakeLock(prevent);
		}
	}

	/**
	 * Enabling acquires only while dimming is prevented, but disabling always releases; one
	 * release is enough because the lock is not reference counted.
	 */
	public static void EnableWakeLock(boolean enable) {
		if(enable && mPreventDimming) {
			mWakeLock.acquire();
		} else if (!enable) {
			mWakeLock.release();
		}
	}

	/**
	 * The model match is case-insensitive, because the model name is lowercased before the
	 * substring checks.
	 */
	public static void SetStatusBarVisible(boolean visible) {
		mHideStatusBar = !visible;

		//never hide on kfjwi / kfjwa models
		if(Build.MODEL.toLowerCase().indexOf("kfjwi") != -1 || Build.MODEL.toLowerCase().indexOf("kfjwa") != -1) {
			mHideStatusBar = false;
		}

		ClawActivityCommon.UpdateStatusBarVisibility();
	}

	/**
	 * Only 1 (portrait) and 2 (landscape) are handled; any other value leaves the requested
	 * orientation unchanged.
	 */
	public static void SetOrientation(int orientation) {
		Log.d("ClawActivityCommon", "SetOrientation " + orientation);
		if(orientation == 1) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if(orientation == 2) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Only the file name of path is used, so "dir/a.ogg" looks up the asset "a.ogg". Returns false
	 * when openFd throws an IOException or the descriptor is invalid, true after the native call.
	 * Any other exception is rethrown unchecked.
	 */
	public static boolean FillAndroidFD(String path) {
		try {
			try {
				File file = new File(path);
				String filename = file.getName();
				Log.d("ClawActivityCommon", "Checking for: " + path);
				AssetFileDescriptor descr = mAssetManager.openFd(filename);
				FileDescriptor fd = descr.getFileDescriptor();
				if(!fd.valid()) {
					Log.d("ClawActivityCommon", "Invalid descriptor");
					descr.close();
					return false;
				}
				Log.d("ClawActivityCommon", "Descriptor found offset=" + descr.getStartOffset() + " length=" + descr.getLength());
				// The offset and length are narrowed from long to int. The descriptor is closed
				// only after this call, so it stays open while native code uses it.
				nativeFillAndroidFD(fd, (int)descr.getStartOffset(), (int)descr.getLength());
				descr.close();
			} catch (IOException e) {
				//file is not considered asset, don't do nothing with it
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException( e );
		}

		return true;
	}

	/**
	 * Rejects a second movie while mMoviePlaying is true. Type 0 plays a raw resource found by
	 * name, type 1 a file in mFilesDir, and type 2 a file in mExternalDir. Any other type still
	 * sets the flag and returns true, but starts no activity.
	 */
	public static boolean PlayMovie(String name, int type) {
		Log.d("ClawActivityCommon", "PlayMovie: " + name);
		//allow to play only one movie at a time
		if(mMoviePlaying) {
			return false;
		}
		mMoviePlaying = true;
		String packageName = ClawActivityCommon.mActivity.getPackageName();
		switch(type) {
		case 0: {
			// getIdentifier returns 0 when no raw resource has that name, so the URI then ends in
			// /0.
			Uri uri = Uri.parse("android.resource://" + packageName + "/" + mActivity.getResources().getIdentifier(packageName + ":raw/" + name, null, null));
			mActivity.startActivityForResult(new Intent(Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class), ChildActivity.VIDEO_VIEW.ordinal());
		}
		break;
		case 1:
		{
			Uri uri = Uri.parse("file:///" + mFilesDir + "/" + name);
			mActivity.startActivityForResult(new Intent(Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class), ChildActivity.VIDEO_VIEW.ordinal());
		}
		break;
		case 2:
		{
			Uri uri = Uri.parse("file:///" + mExternalDir + "/" + name);
			mActivity.startActivityForResult(new Intent(Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class), ChildActivity.VIDEO_VIEW.ordinal());
		}
		break;
		}

		ClawActivityCommon.UpdateStatusBarVisibility();

		return true;
	}
	public static boolean IsMoviePlaying() {
		return mMoviePlaying;
	}

	public static int GetUserAccountsCount() {
		return mAccounts != null ? mAccounts.length : 0;
	}

	public static String GetUserAccount(int i) {
		// Returns null when no accounts were read or the index is past the end.
		return (mAccounts != null && mAccounts.length > i) ? mAccounts[i].name : null;
	}

	public static boolean IsOXKeysSwapped() {
		return mIsOXKeysSwapped;
	}

	public static String GetLanguageCode() {
		return Locale.getDefault().getLanguage();
	}
	public static String GetCountryCode() {
		return Locale.getDefault().getCountry();
	}	

	public static String GetNetworkCountryCode() {
		TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns an empty string when the device has no telephony service.
		return tm != null ? tm.getNetworkCountryIso() : "";
	}

	public static String GetPackageName() {
		return mActivity.getPackageName();
	}

	/**
	 * Returns an empty string when the subscriber ID is null, there is no telephony manager, or
	 * the call throws, for example for a missing permission.
	 */
	public static String GetIMSI() {
		TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			
			if (tm != null) {
				String subscriberId = tm.getSubscriberId();
				if (subscriberId != null) return subscriberId;
			}
		}
		catch (Exception ex)
		{}
		return "";
	}


	public static String GetDeviceName() {
		return Build.MODEL.toLowerCase();
	}

	private static native void nativeOnText(String text);	
	private static native void nativeOnTextNewLine();
	private static native void nativeFillAndroidFD(FileDescriptor fd, int offset, int length);
	private static native void nativeSetVkbRect(int xPos, int yPos, int width, int height);
	private static final char DEFAULT_O_BUTTON_LABEL = '\u25CB';

	/**
	 * Reads the first line of /proc/meminfo, splits it on whitespace, and multiplies the second
	 * token, a kB count, by 1024. For example, "MemTotal: 2048000 kB" gives 2097152000. On an
	 * IOException it falls back to the current VM heap size, but a line that fails to parse as a
	 * number is not caught.
	 */
	public static long GetTotalMemory() {
		long result;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			try {
				result = Long.valueOf( reader.readLine().split("\\s+")[1] )*1024;
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			result = Runtime.getRuntime().totalMemory();
		}
		return result;
	}

	public static void UpdateStatusBarVisibility() {
		UpdateStatusBarVisibility(mActivity.getWindow().getDecorView());
	}

	/**
	 * Runs on the UI thread and changes flags only when the current state disagrees with
	 * mHideStatusBar; below Honeycomb it does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static void UpdateStatusBarVisibility(final View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					int visibility = view.getSystemUiVisibility();
					boolean hidden;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						// From Ice Cream Sandwich on, either low-profile or fullscreen counts as
						// hidden; older versions check STATUS_BAR_HIDDEN.
						hidden = (visibility & (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN)) != 0;
					} else {
						hidden = (visibility & View.STATUS_BAR_HIDDEN) != 0;
					}
					if (!mHideStatusBar && hidden) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE); 
						} else {
							view.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
						}
					} else if (mHideStatusBar && !hidden) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							// On KitKat and later, hiding uses sticky immersive mode, so bars
							// swiped in by the user hide again by themselves; the LAYOUT flags
							// keep the content size fixed while the bars come and go.
							view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | 
									View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
									View.SYSTEM_UI_FLAG_FULLSCREEN | 
									View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
									View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						}
						else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE); 
						} else {
							view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
						}
					}
				}
			});
		}
	}
}
