// Stand-in for the Kontagent analytics SDK: keeps the session state and the events, logs each call, sends nothing.
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Kontagent
{
    private static final String TAG = "Kontagent";
    public static boolean debug;
    public static boolean sessionStarted;
    public static String apiKey;
    public static String mode;
    /** Max queue size per session api key. */
    public static final Map<String, Integer> maxQueueSizes = new HashMap<String, Integer>();
    /** Events sent, as "name {params}". */
    public static final List<String> events = new ArrayList<String>();

    private static void send(String event)
    {
        Log.i(TAG, event);
        events.add(event);
    }

    public static void enableDebug()
    {
        Log.i(TAG, "enableDebug()");
        debug = true;
    }

    public static void sendDeviceInformation(Map<String, String> params)
    {
        send("deviceInformation " + params);
    }

    public static void startSession(String apiKey, Context context, String mode, boolean flag)
    {
        Log.i(TAG, "startSession(" + apiKey + ", " + mode + ", " + flag + ")");
        Kontagent.apiKey = apiKey;
        Kontagent.mode = mode;
        sessionStarted = true;
    }

    public static void applicationAdded()
    {
        send("applicationAdded");
    }

    public static void stopSession()
    {
        Log.i(TAG, "stopSession()");
        sessionStarted = false;
    }

    public static void customEvent(String name, Map<String, String> params)
    {
        send(name + " " + params);
    }

    public static void revenueTracking(int value, Map<String, String> params)
    {
        send("revenue " + value + " " + params);
    }

    public static void changeMaxQueueSizeForSessionApiKey(int size, String apiKey)
    {
        Log.i(TAG, "changeMaxQueueSizeForSessionApiKey(" + size + ", " + apiKey + ")");
        maxQueueSizes.put(apiKey, size);
    }
}
