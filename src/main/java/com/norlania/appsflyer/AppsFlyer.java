/*
 * Starts AppsFlyer tracking once and sends conversion, purchase and other events through
 * AppsFlyerLib. The static initialized flag is shared between reportLaunch and initialize.
 * reportLaunch always sets the key and sends tracking with the given context, while initialize
 * does so only when the flag is still false, so whichever runs first starts tracking. Event
 * methods use the application context of ClawActivityCommon.mActivity.
 */
package com.norlania.appsflyer;

import android.content.Context;

import com.Nornetia.Android.ClawActivityCommon;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyer {

	private static final boolean DEBUG = false;
	private static final String TAG = "AppsFlyer";
	private static boolean initialized = false;

	public static void initialize(String appIdDevKeyString, String currencyCode) {
		// An empty currency code leaves the currency unchanged; a non-empty one is set on every
		// call, even after tracking has started.
		if (!"".equals(currencyCode)) {
			AppsFlyerLib.setCurrencyCode(currencyCode);
		}
		if (!initialized) {
			AppsFlyerLib.setAppsFlyerKey(appIdDevKeyString);
			AppsFlyerLib.sendTracking(ClawActivityCommon.mActivity);
			initialized = true;
		}
		if (!initialized)
			throw new RuntimeException(
					"Appsflyer has to be initialized on the java side, call reportLaunch() from your boot / startup activity.");
	}

	public static void reportLaunch(Context context,
			String appIdDevKeyString) {
		// Setting the flag here makes a later initialize skip its own key setup and tracking call.
		initialized = true;
		AppsFlyerLib.setAppsFlyerKey(appIdDevKeyString);
		AppsFlyerLib.sendTracking(context);
	}

	public static void reportInstall() {
	}

	public static void reportConversionEvent(String eventName, String value) {
		AppsFlyerLib.sendTrackingWithEvent(
				ClawActivityCommon.mActivity.getApplicationContext(),
				eventName, value);
	}

	public static void reportPurchaseEvent(String contentId, float revenue) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("af_content_id", contentId); 
		// revenue is stored as a boxed Float under af_revenue, next to the content ID under
		// af_content_id.
		map.put("af_revenue", revenue);

		AppsFlyerLib.trackEvent(ClawActivityCommon.mActivity
				.getApplicationContext(), "af_purchase", map);
	}

	public static void reportPurchaseCancelled() {
		AppsFlyerLib.sendTrackingWithEvent(
				ClawActivityCommon.mActivity.getApplicationContext(),
				"purchase_canceled", "");
	}

	public static void reportRetencyEvent(String eventName) {
		AppsFlyerLib.sendTrackingWithEvent(ClawActivityCommon.mActivity
				.getApplicationContext(), eventName, "");
	}

	public static void reportEvent(String eventName, String eventValue) {
		// A null value is sent as an empty string.
		if (eventValue != null)
			AppsFlyerLib.sendTrackingWithEvent(ClawActivityCommon.mActivity
					.getApplicationContext(), eventName, eventValue);
		else
			AppsFlyerLib.sendTrackingWithEvent(ClawActivityCommon.mActivity
					.getApplicationContext(), eventName, "");
	}
}
