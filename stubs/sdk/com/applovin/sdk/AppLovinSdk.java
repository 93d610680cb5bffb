// Stand-in for the AppLovin SDK: keeps what the app hands it, logs each call, answers listeners as on success.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdk {
    /** Every call the app made, with its arguments, in order. */
    public static final List<String> calls = new ArrayList<String>();
    private static AppLovinSdk sInstance;
    private final AppLovinAdService adService = new AppLovinAdService();
    private final AppLovinEventService eventService = new AppLovinEventService();

    public static void log(String call) {
        calls.add(call);
        Log.i("AppLovin", call);
    }

    public static void initializeSdk(Context context) {
        log("initializeSdk");
        getInstance(context);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinEventService getEventService() {
        return eventService;
    }
}
