/*
 * Static wrappers that turn the game's analytics calls into Kontagent SDK calls, each building a
 * map of string parameters and logging the call when DEBUG is on. startSession opens a session
 * with the API key and the shared activity; stopSession closes it. Optional null strings are left
 * out of the maps, and numbers are converted to decimal strings.
 */
package com.norlania.kontagent;

import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.kontagent.Kontagent;

import java.util.HashMap;

public class KontagentAnalytics
{
    public static final String TAG = "KontagentAnalytics";
    public static final boolean DEBUG = true;

    /**
     * Send off device information, with the build passed as v_maj.
     */
    public static void sendDeviceInfo(String v_maj, String json)
    {
        if(DEBUG)
            Log.i( TAG, "sendDeviceInfo() with build: " + v_maj + " json: " + json );

        // Turns on SDK debug mode every time device info is sent, regardless of DEBUG.
        Kontagent.enableDebug();
        HashMap<String, String> defaultParams = new HashMap<String, String>();
        defaultParams.put("v_maj", v_maj);
        if(json != null)
            defaultParams.put("data", json);
        Kontagent.sendDeviceInformation(defaultParams);
    }

    public static void startSession(String apiKey, boolean testMode)
    {
        if(DEBUG)
            Log.i( TAG, "startSession() testMode: " + testMode);

        // testMode chooses the environment string "test" or "production".
        Kontagent.startSession(apiKey, ClawActivityCommon.mActivity, testMode?"test":"production", false);
        Kontagent.applicationAdded();
    }

    public static void stopSession()
    {
        if(DEBUG)
            Log.i( TAG, "stopSession()" );
        Kontagent.stopSession();
    }

    public static void logEvent(String st1, String st2, String st3, String subType, long value, int level, String json)
    {
        if(DEBUG)
            Log.i( TAG, "logEvent(): " + st1 + "/" + st2 + "/" + st3 + "/" + subType + " v: " + value + " lvl: " + level + " json: " + json);

        HashMap<String, String> optionalParams = new HashMap<String, String>();
        if( st1 != null )
        {
            optionalParams.put("st1", st1);
        }

        if( st2 != null )
        {
            optionalParams.put("st2", st2);
        }

        if( st3 != null )
        {
            optionalParams.put("st3", st3);
        }

        // Level and value are always sent, even when zero; for example level 3 and value 250 give
        // "l"="3" and "v"="250".
        optionalParams.put("l", Integer.toString(level));

        optionalParams.put("v", Long.toString(value));

        if(json != null)
            optionalParams.put("data", json);

        // subType is passed as the event name; st1 to st3 go only in the parameter map.
        Kontagent.customEvent(subType, optionalParams);
    }
    
    public static void trackRevenue(int amount /*in cents*/, String currency, String json)
    {
        if(DEBUG)
            Log.i( TAG, "trackRevenue(): " + currency + " cents: " + amount + " json: " + json);
        HashMap<String, String> optionalParams = new HashMap<String, String>();
        // The currency code is sent under "tu" and omitted when null, while the amount in cents is
        // always passed.
        if( currency != null )
            optionalParams.put("tu", currency);
        if(json != null)
            optionalParams.put("data", json);
        
        Kontagent.revenueTracking(amount, optionalParams);
    }

    public static void changeMaxQueueSize(int size, String apiKey)
    {
        if(DEBUG)
            Log.i( TAG, "changeMaxQueueSize: " + size );
        // The new size applies to the session identified by the given API key.
        Kontagent.changeMaxQueueSizeForSessionApiKey(size, apiKey);
    }

}
