package com.Nornetia.Android;

import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test helper: launches the app as its host does and reads what reached the engine stand-in. */
public class Host {
	/** Launches ClawActivity with the expansion file present, so the game's GL view is shown. */
	public static ActivityController<ClawActivity> launchGame() throws IOException {
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.midara.freespins/.com.midara.freespins.obb");
		obb.getParentFile().mkdirs();
		obb.createNewFile();
		return launch();
	}

	/** Launches ClawActivity as it stands (without the expansion file: the download screen). */
	public static ActivityController<ClawActivity> launch() {
		ClawActivity.mInitialized = false;
		ClawActivityCommon.mPause = false;
		ClawActivityCommon.mAccelerometerEnabled = false;
		ClawActivityCommon.mSensorFusionEnabled = false;
		ClawActivityCommon.mGamepadEnabled = false;
		ClawActivityCommon.mMoviePlaying = false;
		ClawActivityCommon.mKbOpen = false;
		return Robolectric.buildActivity(ClawActivity.class).setup();
	}

	/** The calls that reached the engine, oldest first, e.g. "nativeCreate()". */
	public static List<String> engineCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ClawEngine.TAG)) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** Forgets the calls so far. */
	public static void clearEngineCalls() {
		ShadowLog.clear();
	}
}
