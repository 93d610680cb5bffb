/*
 * Bridges the Supersonic offerwall SDK to native code. initialize obtains the shared agent,
 * attaches a log listener and the offerwall listener, then starts the offerwall with a key and a
 * user ID. The SDK's offerwall events come back through that listener, which logs each one and
 * forwards most of them to the static native methods. Pause, resume and show requests are posted
 * to the UI thread of ClawActivityCommon.mActivity and do nothing until initialize has set the
 * agent.
 */
package com.midara.ironsource;

import android.content.Context;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IronSource {

	/**
	 * Set by initialize; the Runnables below read it on the UI thread and treat null as not yet
	 * initialized.
	 */
	private static Supersonic mMediationAgent;
	/**
	 * Implemented in native code; the listener events below call these.
	 */
	private static native void offerWallRewardReceived(int credits, int totalCredits, boolean totalCreditsFlag);
	private static native void offerWallShowFail(int errorCode);
	private static native void offerWallOpened( );
	private static native void offerWallInitSuccess();
	private static native void offerWallInitFail(int errorCode);
	private static native void offerWallClosed();
	
	private static OfferwallListener offerWallListener = new OfferwallListener() {
		
		@Override
		public void onOfferwallInitSuccess() {
			Log.i("IronSource", "onOfferwallInitSuccess()");
			offerWallInitSuccess();
		}
		
		@Override
		public void onOfferwallInitFail(SupersonicError error) {
			Log.i("IronSource", "onOfferwallInitFail(): " + error);
			offerWallInitFail(error.getErrorCode ());
		}
		
		@Override
		public void onOfferwallOpened() {
			Log.i("IronSource", "onOfferwallOpened()");
			offerWallOpened();
		}
		
		@Override
		public void onOfferwallShowFail(SupersonicError error) {
			Log.i("IronSource", "onOfferwallShowFail(): " + error);
			offerWallShowFail( error.getErrorCode ());
		}
		
		@Override
		public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
			Log.i("IronSource", "onOfferWallAdCredited()");
			// Credit amounts and the flag go to native code exactly as the SDK supplied them.
			offerWallRewardReceived( credits, totalCredits, totalCreditsFlag); 
			// Returns true for every credit event, whatever native code does with it.
			return true;
		}
		
		@Override
		public void onGetOfferwallCreditsFail(SupersonicError error) {
			// Only logged; no native method is called for this failure.
			Log.i("IronSource", "onOfferwallCreditsFail(): " + error); 
		}
		
		@Override
		public void onOfferwallClosed() {
			Log.i("IronSource", "onOfferwallClosed()");
			offerWallClosed();
		}
	};
	
	/**
	 * userID must not be null, since its length is read. An empty userID falls back to the
	 * advertising ID, and if that lookup also fails, the offerwall is started with an empty ID.
	 */
	public static void initialize(String key, String userID)
	{
		mMediationAgent =  SupersonicFactory.getInstance();
		mMediationAgent.setLogListener (new LogListener()
		{			
			@Override
			public void onLog(SupersonicLogger.SupersonicTag tag, String message, int logLevel)
			{
				Log.i("IronSource", "Supersonic: " + message);
			}

		});

		String uid = userID;
		
		if (uid.length() == 0)
		{
			uid = getGaid();
		}

		// Configured and the listener attached before initOfferwall, so that initialization events
		// reach offerWallListener.
		SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
		mMediationAgent.setOfferwallListener (offerWallListener);
		mMediationAgent.initOfferwall (ClawActivityCommon.mActivity, key, uid);
	}
	
	public static void  onPause()
	{
		// Posted to the UI thread; if initialize has not run yet, the call is dropped without
		// notice.
		ClawActivityCommon.mActivity.runOnUiThread (new Runnable()
		{
		      public void run()
		      {
		    	  if (mMediationAgent != null)
		    	  {
		    		  mMediationAgent.onPause (ClawActivityCommon.mActivity);
		    	  }
		      }
		});
	}
	
	public static void onResume()
	{
		ClawActivityCommon.mActivity.runOnUiThread (new Runnable()
		{
		      public void run()
		      {
		    	  if (mMediationAgent != null)
		    	  {
		    		  mMediationAgent.onResume (ClawActivityCommon.mActivity);
		    	  }
		      }
		});
	}
	
	/**
	 * placementName is final so the posted Runnable can capture it; calls made before initialize
	 * are ignored.
	 */
	public static void showOfferWall(final String placementName) {
		
		ClawActivityCommon.mActivity.runOnUiThread (new Runnable()
		{
		      public void run()
		      {
		    	  if (mMediationAgent != null)
		    	  {
		    		  mMediationAgent.showOfferwall (placementName);
		    	  }
		      }
		});
	}
	
	private static String getGaid()
	{
		String advId = "";
		// The advertising id client is looked up by reflection; an empty string is returned when it is unavailable
		try 
		{
			Class<?> advClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Method getInfo = advClient.getMethod("getAdvertisingIdInfo", Context.class);
			// A static method, so it is invoked with a null receiver and the activity as its
			// Context argument.
			Object adInfo = getInfo.invoke(null, ClawActivityCommon.mActivity);
			
			Method getId = adInfo.getClass().getMethod("getId");
			advId = (String)getId.invoke(adInfo);
			
			Log.i("IronSource", "got gaid " + advId);
		} 
		catch (ClassNotFoundException e) 
		{
			Log.i("IronSource", "gaid ClassNotFound ");
		}
		catch (InvocationTargetException e) 
		{
			Log.i("IronSource", "gaid invokeException");
		}
		catch (Exception e) 
		{
			Log.i("IronSource", "exception");
		}

		return advId;
	}
}
