package com.midara.ads;

import android.util.Log;

/**
 * All messages go under the single tag "MidaraAds"; the level only selects which android.util.Log
 * method is called.
 */
class Logger {

	enum DebugLevel {
		INFO,
		DEBUG,
		ERROR
	}

	private static final String TAG = "MidaraAds";

	public static void I(String msg) {
		Msg(msg, DebugLevel.INFO);
	}

	public static void D(String msg) {
		Msg(msg, DebugLevel.DEBUG);
	}

	public static void E(String msg) {
		Msg(msg, DebugLevel.ERROR);
	}

	private static void Msg(String msg, DebugLevel lvl) {
		switch (lvl) {
		case INFO:
			Log.i(TAG, msg);
			break;
		case DEBUG:
			Log.d(TAG, msg);
			break;
		case ERROR:
			Log.e(TAG, msg);
			break;
		default:
		}
	}
}
