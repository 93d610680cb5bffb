/*
 * Looks up the device's Google advertising ID off the main thread and hands it to native code.
 * QueryAdvertisingId starts an AsyncTask. Its background step asks Play services for the ID, using
 * the application context of ClawActivityCommon.mActivity. Its completion step passes the result
 * to the native onAdvertisingIdAcquired, or passes null when any lookup step failed.
 */
package com.norlania.advertising;

import android.os.AsyncTask;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingId {

	private static final boolean DEBUG = true;
	private static final String TAG = "AdvertisingId";
	
	private static void Log(String msg) {
		Log(msg, false);
	}
	
	private static void Log(String msg, boolean isError) {
		if (DEBUG) {
			if(isError) {
				Log.e(TAG, msg);
			} else {
				Log.i(TAG, msg);
			}
		}
	}
	
	public static void QueryAdvertisingId() {
	    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            AdvertisingIdClient.Info idInfo = null;
	            try {
	                // The lookup blocks, which is why it sits in doInBackground. Any of the three
	                // caught exceptions leaves idInfo null.
	                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(ClawActivityCommon.mActivity.getApplicationContext());
	            }
	            catch (GooglePlayServicesNotAvailableException e) {
	            	Log(e.getLocalizedMessage(), true);
				}
	            catch (GooglePlayServicesRepairableException e) {
	            	Log(e.getLocalizedMessage(), true);
	            }
	            catch (IOException e) {
	            	Log(e.getLocalizedMessage(), true);
	            }

	            String advertId = null;
	            try{
	                // When idInfo is null this throws, the catch logs it, and advertId stays null.
	                advertId = idInfo.getId();
	            }catch (NullPointerException e) {
	            	Log(e.getLocalizedMessage(), true);
	            }

	            return advertId;
	        }
	        @Override
	        protected void onPostExecute(String advertId)
	        {
	        	// AsyncTask runs onPostExecute on the main thread, so the native callback receives
	        	// the ID there.
	        	onAdvertisingIdAcquired(advertId);
	        }
	    };
	    task.execute();
	}
	
	private native static void onAdvertisingIdAcquired(String strAdvertId);
}
