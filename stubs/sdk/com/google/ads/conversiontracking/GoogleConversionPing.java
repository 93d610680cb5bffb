// Stand-in for the AdWords conversion tracking SDK: keeps each ping in a list, logs it, sends nothing.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleConversionPing {

	/** Pings recorded, as "conversionId/label/value/repeatable". */
	public static final List<String> pings = new ArrayList<String>();

	public static void recordConversionPing(Context context, String conversionId, String label,
			String value, boolean isRepeatable) {
		String ping = conversionId + "/" + label + "/" + value + "/" + isRepeatable;
		Log.i("GoogleConversionPing", "recordConversionPing(" + ping + ")");
		pings.add(ping);
	}
}
