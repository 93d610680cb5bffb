// Stand-in for the AppsFlyer SDK: keeps the key, currency and tracked events, logs each call, sends nothing.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyer";
	public static String appsFlyerKey;
	public static String currencyCode;
	/** Tracked events: "launch", "name=value" or "name {map}". */
	public static final List<String> events = new ArrayList<String>();

	private static void track(String event) {
		Log.i(TAG, "track " + event);
		events.add(event);
	}

	public static void setCurrencyCode(String code) {
		Log.i(TAG, "setCurrencyCode(" + code + ")");
		currencyCode = code;
	}

	public static void setAppsFlyerKey(String key) {
		Log.i(TAG, "setAppsFlyerKey(" + key + ")");
		appsFlyerKey = key;
	}

	public static void sendTracking(Context context) {
		track("launch");
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		track(eventName + "=" + eventValue);
	}

	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		track(eventName + " " + eventValues);
	}
}
