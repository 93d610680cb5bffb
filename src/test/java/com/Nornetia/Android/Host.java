package com.Nornetia.Android;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

/** Test helper: launches the app as its host does and reads what reached the engine stand-in. */
public class Host {
	/** Launches ClawActivity with the expansion file present, so the game's GL view is shown. */
	public static ActivityController<ClawActivity> launchGame() throws IOException {
		expansionFile().createNewFile();
		return launch();
	}

	/** Where the store installs the expansion file; its folder is made. */
	public static File expansionFile() {
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.midara.freespins/.com.midara.freespins.obb");
		obb.getParentFile().mkdirs();
		return obb;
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

	/** Runs work with System.exit caught; gives the exit status the app asked for, or -1 when it did not exit. */
	public static int exitStatus(Callable<?> work) throws Exception {
		SecurityManager old = System.getSecurityManager();
		int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { exit[0] = status; throw new SecurityException("exit"); }
		});
		try {
			work.call();
		} catch (SecurityException e) {
			if (exit[0] == -1) {
				throw e;
			}
		} finally {
			System.setSecurityManager(old);
		}
		return exit[0];
	}

	/** Forgets the calls so far. */
	public static void clearEngineCalls() {
		ShadowLog.clear();
	}

	/** Starts a server on 127.0.0.1 that answers path with status and keeps each request as "METHOD body". */
	public static HttpServer server(int port, String path, int status, Queue<String> got) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, x -> {
			got.add(x.getRequestMethod() + " " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			x.sendResponseHeaders(status, -1);
			x.close();
		});
		server.start();
		return server;
	}
}
