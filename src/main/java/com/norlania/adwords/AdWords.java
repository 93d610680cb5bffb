/*
 * Forwards a conversion ping straight to the Google conversion tracking library, using
 * ClawActivityCommon.mActivity as the context, with no other state or logging involved.
 */
package com.norlania.adwords;

import com.Nornetia.Android.ClawActivityCommon;
import com.google.ads.conversiontracking.GoogleConversionPing;

public class AdWords {

	private static final boolean DEBUG = false;
	private static final String TAG = "AdWords";

	public static void recordConversionPing(String conversionId, String label,
			String value, boolean isRepeatable) {
		 GoogleConversionPing.recordConversionPing(ClawActivityCommon.mActivity, conversionId, label, value, isRepeatable);	
	}

}
